/*
 * Sends the shared movement tuning values and a list of soft platform strings as one custom
 * payload. write emits the twenty Params values as doubles, VarInts and one boolean, then a VarInt
 * count and that many UTF-8 strings; read consumes the same sequence back into a new Params and
 * list. Both sides apply the 256-entry cap, so a longer list loses its tail in transit.
 */
package es.selritec.cobblesmash.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Shared movement tuning ({@link FighterMotion.Params}) plus the soft platform
 * entries. At most 256 soft platform entries are read.
 */
public record PhysicsPayload(FighterMotion.Params params, List<String> softPlatforms) implements CustomPacketPayload {

    public static final Type<PhysicsPayload> TYPE = new Type<>(Protocol.id("physics_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicsPayload> CODEC =
            StreamCodec.of(PhysicsPayload::write, PhysicsPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, PhysicsPayload p) {
        FighterMotion.Params params = p.params;
        buf.writeDouble(params.dashStart()); buf.writeDouble(params.groundAcceleration()); buf.writeDouble(params.airAcceleration());
        buf.writeDouble(params.gravity()); buf.writeDouble(params.maxFallSpeed()); buf.writeDouble(params.fastFallSpeed());
        buf.writeDouble(params.jumpVelocity()); buf.writeDouble(params.airJumpVelocity()); buf.writeVarInt(params.airJumps());
        buf.writeVarInt(params.jumpSquatTicks()); buf.writeDouble(params.shortHopVelocity());
        buf.writeVarInt(params.jumpBufferTicks()); buf.writeBoolean(params.tapJump()); buf.writeVarInt(params.dropThroughHoldTicks());
        buf.writeDouble(params.launchDecay());
        buf.writeDouble(params.runSpeed()); buf.writeDouble(params.walkSpeed());
        buf.writeDouble(params.dashSpeed()); buf.writeVarInt(params.dashTicks()); buf.writeVarInt(params.dashWindowTicks());
        // The list is prefixed by its size as a VarInt, capped at the 256 entries that read takes.
        int n = Math.min(p.softPlatforms.size(), 256);
        buf.writeVarInt(n);
        // subList(0, n) sends the first n entries in list order; for a list of 300, entries 256 to
        // 299 are not sent.
        for (String s : p.softPlatforms.subList(0, n)) ByteBufCodecs.STRING_UTF8.encode(buf, s);
    }

    private static PhysicsPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so this call depends on the Params constructor
        // taking its twenty components in exactly the order write emits them: eight doubles, two
        // VarInts, a double, a VarInt, a boolean, a VarInt, four doubles, two VarInts.
        FighterMotion.Params params = new FighterMotion.Params(
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt(),
                buf.readDouble(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt());
        // Both sides cap the count at 256.
        int n = Math.min(buf.readVarInt(), 256);
        // Capacity is n, at most 256, so a large count in the stream cannot force a large
        // allocation up front.
        List<String> soft = new ArrayList<>(n);
        for (int i = 0; i < n; i++) soft.add(ByteBufCodecs.STRING_UTF8.decode(buf));
        return new PhysicsPayload(params, soft);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
