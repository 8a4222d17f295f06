/*
 * Carries one fighter's motion state, a prediction flag and the arena plane it moves on as a
 * custom network payload. write and read walk one fixed sequence: two VarInts, a flag byte of
 * booleans, seven doubles of position, velocity and speed, four floats of movement factors, eleven
 * bytes and one boolean of counters and Gait fields, then five plane doubles. A field added or
 * moved in one method must be moved in the other at the same point, or every later field decodes
 * shifted.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A fighter's {@link FighterMotion.State} for entity {@code entityId} at sequence
 * {@code seq}, with a {@code predict} flag and the arena plane it moves on:
 * {@code centerX/floorY/centerZ} is the plane origin and {@code rightX/Z} its
 * right vector.
 */
public record MotionPayload(int entityId, int seq, boolean predict, FighterMotion.State state,
        double centerX, double floorY, double centerZ, double rightX, double rightZ)
        implements CustomPacketPayload {

    public static final Type<MotionPayload> TYPE = new Type<>(Protocol.id("motion_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MotionPayload> CODEC =
            StreamCodec.of(MotionPayload::write, MotionPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, MotionPayload p) {
        FighterMotion.State s = p.state;
        buf.writeVarInt(p.entityId);
        buf.writeVarInt(p.seq);
        // Boolean state packed into one byte; bit 64 marks a negative facing.
        int flags = (p.predict ? 1 : 0)
                | (s.grounded ? 2 : 0) | (s.squatAttack ? 4 : 0) | (s.jumpWasHeld ? 8 : 0)
                | (s.passSoft ? 16 : 0) | (s.busy ? 32 : 0) | (s.facing < 0 ? 64 : 0);
        // Example: predict, grounded and a negative facing give 1 | 2 | 64 = 67. Only the sign of
        // facing is kept, so any negative value reads back as -1 and zero or positive as 1.
        buf.writeByte(flags);
        buf.writeDouble(s.u); buf.writeDouble(s.y);
        buf.writeDouble(s.vu); buf.writeDouble(s.vy);
        buf.writeDouble(s.lu); buf.writeDouble(s.ly);
        buf.writeDouble(s.speed);
        // The four factors are narrowed to float, so the receiver gets float precision rather than
        // the sender's exact doubles.
        buf.writeFloat((float) s.airFactor);  buf.writeFloat((float) s.jumpFactor);
        buf.writeFloat((float) s.gravityFactor); buf.writeFloat((float) s.fallFactor);
        // writeByte keeps only the low 8 bits and readByte sign-extends, so these counters and the
        // Gait byte fields round-trip only within -128 to 127.
        buf.writeByte(s.jumpSquat); buf.writeByte(s.jumpBuffer);
        buf.writeByte(s.airJumpsLeft); buf.writeByte(s.dropTicks); buf.writeByte(s.downHeld);
        FighterMotion.Gait g = s.gait;
        buf.writeByte(g.lastSide); buf.writeByte(g.tapSide); buf.writeByte(g.tapAge);
        buf.writeByte(g.dash); buf.writeByte(g.dir); buf.writeBoolean(g.running);
        buf.writeByte(g.skid);
        buf.writeDouble(p.centerX); buf.writeDouble(p.floorY); buf.writeDouble(p.centerZ);
        buf.writeDouble(p.rightX); buf.writeDouble(p.rightZ);
    }

    private static MotionPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        int seq = buf.readVarInt();
        // Bit 1, predict, is not a State field; it stays in flags until the record is built at the
        // end.
        int flags = buf.readByte();
        FighterMotion.State s = new FighterMotion.State();
        s.grounded = (flags & 2) != 0; s.squatAttack = (flags & 4) != 0;
        s.jumpWasHeld = (flags & 8) != 0; s.passSoft = (flags & 16) != 0;
        s.busy = (flags & 32) != 0; s.facing = (flags & 64) != 0 ? -1 : 1;
        s.u = buf.readDouble(); s.y = buf.readDouble();
        s.vu = buf.readDouble(); s.vy = buf.readDouble();
        s.lu = buf.readDouble(); s.ly = buf.readDouble();
        s.speed = buf.readDouble();
        s.airFactor = buf.readFloat(); s.jumpFactor = buf.readFloat();
        s.gravityFactor = buf.readFloat(); s.fallFactor = buf.readFloat();
        s.jumpSquat = buf.readByte(); s.jumpBuffer = buf.readByte();
        s.airJumpsLeft = buf.readByte(); s.dropTicks = buf.readByte(); s.downHeld = buf.readByte();
        FighterMotion.Gait g = s.gait;
        g.lastSide = buf.readByte(); g.tapSide = buf.readByte(); g.tapAge = buf.readByte();
        g.dash = buf.readByte(); g.dir = buf.readByte(); g.running = buf.readBoolean();
        g.skid = buf.readByte();
        // Java evaluates these arguments left to right, so the five plane doubles fill centerX,
        // floorY, centerZ, rightX and rightZ in the order write sent them.
        return new MotionPayload(id, seq, (flags & 1) != 0, s,
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
