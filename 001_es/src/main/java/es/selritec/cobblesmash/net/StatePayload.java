/*
 * Sends a whole match snapshot (arena plane, camera, the left, right, up and down floats, seats,
 * stock count, per-fighter status and move cooldowns) as one custom payload. write starts with the
 * active flag and stops there when it is false; read mirrors that by returning inactive()
 * defaults, so every field of an inactive snapshot except active is dropped in transit. Active
 * snapshots carry the scalar fields in record order, then a byte-counted FighterView list and a
 * byte-counted MoveView list.
 */
package es.selritec.cobblesmash.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Full match-state snapshot. Fighter positions aren't included. An inactive
 * snapshot is sent as a single {@code false} flag.
 */
public record StatePayload(
        boolean active,
        int phase,
        int countdown,
        int timeTicks,
        int minPlayers,
        Component arenaName,
        double centerX,
        double floorY,
        double centerZ,
        int rightX,
        int rightZ,
        double cameraX,
        double cameraY,
        double cameraZ,
        float cameraYaw,
        float cameraPitch,
        float left,
        float right,
        float up,
        float down,
        int selfSeat,
        int winnerSeat,
        boolean timeUp,
        int totalStocks,
        List<FighterView> fighters,
        List<MoveView> moves
) implements CustomPacketPayload {

    public static final Type<StatePayload> TYPE = new Type<>(Protocol.id("state_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StatePayload> CODEC =
            StreamCodec.of((buf, p) -> p.write(buf), StatePayload::read);

    /** Empty / no-match snapshot. */
    public static StatePayload inactive() {
        // Defaults a receiver sees for any inactive snapshot: timeTicks -1, minPlayers 2, right
        // vector (1, 0), selfSeat and winnerSeat -1, an empty name and empty lists.
        return new StatePayload(false, 0, 0, -1, 2, Component.empty(), 0, 0, 0, 1, 0,
                0, 0, 0, 0, 0, 0f, 0f, 0f, 0f, -1, -1, false, 0,
                List.of(), List.of());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(active);
        if (!active) return;
        buf.writeByte(phase);
        // countdown and timeTicks are shifted by one so -1 goes out as VarInt 0, a single byte,
        // where a raw negative VarInt would take five; read subtracts the one back. Example:
        // timeTicks -1 writes 0 and reads back -1; 1200 writes 1201.
        buf.writeVarInt(countdown + 1);
        buf.writeVarInt(timeTicks + 1);
        buf.writeByte(minPlayers);
        ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, arenaName);
        buf.writeDouble(centerX);
        buf.writeDouble(floorY);
        buf.writeDouble(centerZ);
        // The right vector components are ints sent as single bytes, so only values from -128 to
        // 127 survive; a unit axis such as (1, 0) or (0, -1) fits.
        buf.writeByte(rightX);
        buf.writeByte(rightZ);
        buf.writeDouble(cameraX);
        buf.writeDouble(cameraY);
        buf.writeDouble(cameraZ);
        buf.writeFloat(cameraYaw);
        buf.writeFloat(cameraPitch);
        buf.writeFloat(left);
        buf.writeFloat(right);
        buf.writeFloat(up);
        buf.writeFloat(down);
        // Seats go out as one byte; -1 is written as 0xFF and readByte sign-extends it back to -1,
        // which is how the -1 used by inactive() round-trips.
        buf.writeByte(selfSeat);
        buf.writeByte(winnerSeat);
        buf.writeBoolean(timeUp);
        buf.writeByte(totalStocks);
        // Fighter and move counts are single bytes read back signed, so each list holds at most
        // 127 items in this format.
        buf.writeByte(fighters.size());
        for (FighterView f : fighters) {
            buf.writeByte(f.seat);
            // entityId is offset by one like countdown, so an id of -1 travels as 0 and read
            // subtracts the one back.
            buf.writeVarInt(f.entityId + 1);
            buf.writeUtf(f.name, 64);
            buf.writeUtf(f.species, 256);
            buf.writeByte(f.aspects.size());
            for (String a : f.aspects) buf.writeUtf(a, 128);
            buf.writeFloat(f.baseScale);
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, f.pokemon);
            buf.writeFloat(f.percent);
            buf.writeByte(f.stocks);
            buf.writeBoolean(f.eliminated);
            buf.writeFloat(f.shield);
            buf.writeBoolean(f.shielding);
            buf.writeFloat(f.charge);
            buf.writeVarInt(f.invulnerable);
            buf.writeBoolean(f.platform);
            buf.writeFloat(f.finalMeter);
            buf.writeBoolean(f.finalReady);
        }
        buf.writeByte(moves.size());
        for (MoveView mv : moves) {
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, mv.name);
            buf.writeUtf(mv.type, 64);
            buf.writeVarInt(mv.cooldown);
            buf.writeVarInt(mv.cooldownMax);
        }
    }

    private static StatePayload read(RegistryFriendlyByteBuf buf) {
        // A false first byte ends the snapshot and nothing more is read, matching the early return
        // in write.
        if (!buf.readBoolean()) return inactive();
        int phase = buf.readByte();
        int countdown = buf.readVarInt() - 1;
        int timeTicks = buf.readVarInt() - 1;
        int minPlayers = buf.readByte();
        Component arenaName = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
        double centerX = buf.readDouble();
        double floorY = buf.readDouble();
        double centerZ = buf.readDouble();
        int rightX = buf.readByte();
        int rightZ = buf.readByte();
        double cameraX = buf.readDouble();
        double cameraY = buf.readDouble();
        double cameraZ = buf.readDouble();
        float cameraYaw = buf.readFloat();
        float cameraPitch = buf.readFloat();
        float left = buf.readFloat();
        float right = buf.readFloat();
        float up = buf.readFloat();
        float down = buf.readFloat();
        int selfSeat = buf.readByte();
        int winnerSeat = buf.readByte();
        boolean timeUp = buf.readBoolean();
        int totalStocks = buf.readByte();
        int count = buf.readByte();
        List<FighterView> fighters = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int seat = buf.readByte();
            int entityId = buf.readVarInt() - 1;
            String name = buf.readUtf(64);
            String species = buf.readUtf(256);
            int aspectCount = buf.readByte();
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int j = 0; j < aspectCount; j++) aspects.add(buf.readUtf(128));
            float baseScale = buf.readFloat();
            Component pokemon = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
            float percent = buf.readFloat();
            int stocks = buf.readByte();
            boolean eliminated = buf.readBoolean();
            float shield = buf.readFloat();
            boolean shielding = buf.readBoolean();
            float charge = buf.readFloat();
            int invulnerable = buf.readVarInt();
            boolean platform = buf.readBoolean();
            float finalMeter = buf.readFloat();
            boolean finalReady = buf.readBoolean();
            fighters.add(new FighterView(seat, entityId, name, species, aspects, baseScale, pokemon, percent,
                    stocks, eliminated, shield, shielding, charge, invulnerable, platform, finalMeter, finalReady));
        }
        int moveCount = buf.readByte();
        List<MoveView> moves = new ArrayList<>(moveCount);
        for (int i = 0; i < moveCount; i++) {
            Component mn = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
            String mt = buf.readUtf(64);
            int cd = buf.readVarInt();
            int cdMax = buf.readVarInt();
            moves.add(new MoveView(mn, mt, cd, cdMax));
        }
        // active is always true on this path, since the false case returned at the first byte.
        return new StatePayload(true, phase, countdown, timeTicks, minPlayers, arenaName, centerX, floorY,
                centerZ, rightX, rightZ, cameraX, cameraY, cameraZ, cameraYaw, cameraPitch, left, right, up, down,
                selfSeat, winnerSeat, timeUp, totalStocks, fighters, moves);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Per-fighter status in a snapshot; field order is the wire order write and read share, and
     * entityId comes back as -1 when the sender sent -1.
     */
    public record FighterView(
            int seat,
            int entityId,
            String name,
            String species,
            List<String> aspects,
            float baseScale,
            Component pokemon,
            float percent,
            int stocks,
            boolean eliminated,
            float shield,
            boolean shielding,
            float charge,
            int invulnerable,
            boolean platform,
            float finalMeter,
            boolean finalReady
    ) {}

    /**
     * A move's name and type with its current cooldown and cooldownMax, both sent as VarInts.
     */
    public record MoveView(Component name, String type, int cooldown, int cooldownMax) {}
}
