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

    private static void write(RegistryFriendlyByteBuf buf, PhysicsPayload x) {
        FighterMotion.Params q = x.params;
        // This order follows the Params constructor's parameters. read passes its reads straight
        // in as arguments, so a change on one side shifts every later value.
        buf.writeDouble(q.dashStart()); buf.writeDouble(q.groundAcceleration()); buf.writeDouble(q.airAcceleration());
        buf.writeDouble(q.gravity()); buf.writeDouble(q.maxFallSpeed()); buf.writeDouble(q.fastFallSpeed());
        buf.writeDouble(q.jumpVelocity()); buf.writeDouble(q.airJumpVelocity()); buf.writeVarInt(q.airJumps());
        buf.writeVarInt(q.jumpSquatTicks()); buf.writeDouble(q.shortHopVelocity());
        buf.writeVarInt(q.jumpBufferTicks()); buf.writeBoolean(q.tapJump()); buf.writeVarInt(q.dropThroughHoldTicks());
        buf.writeDouble(q.launchDecay());
        buf.writeDouble(q.runSpeed()); buf.writeDouble(q.walkSpeed());
        buf.writeDouble(q.dashSpeed()); buf.writeVarInt(q.dashTicks()); buf.writeVarInt(q.dashWindowTicks());
        // The list is prefixed by its size as a VarInt, capped at the 256 entries that read takes.
        int n = Math.min(x.softPlatforms.size(), 256);
        buf.writeVarInt(n);
        for (String s : x.softPlatforms.subList(0, n)) ByteBufCodecs.STRING_UTF8.encode(buf, s);
    }

    private static PhysicsPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, which is what makes these inline reads follow the
        // wire order.
        FighterMotion.Params q = new FighterMotion.Params(
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt(),
                buf.readDouble(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt());
        // Both sides cap the count at 256.
        int n = Math.min(buf.readVarInt(), 256);
        List<String> soft = new ArrayList<>(n);
        for (int i = 0; i < n; i++) soft.add(ByteBufCodecs.STRING_UTF8.decode(buf));
        return new PhysicsPayload(q, soft);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
