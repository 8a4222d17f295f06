/*
 * Sends the roster as an ordered list of entries, each with its species, aspect strings, scale,
 * display name, type strings, three float stats, a banned flag and a list of moves. write emits a
 * VarInt entry count, then each entry's fields in record order with a byte-counted move list
 * nested inside; read walks the same order and rebuilds Entry and Move records. Display names and
 * move descriptions travel as Components through ComponentSerialization's stream codec rather than
 * as plain strings.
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
 * A roster snapshot: one {@link Entry} per roster slot, each with its species,
 * aspects, display name, types, stats and moves.
 */
public record RosterPayload(List<Entry> entries) implements CustomPacketPayload {

    public static final Type<RosterPayload> TYPE = new Type<>(Protocol.id("roster_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RosterPayload> CODEC =
            StreamCodec.of((buf, p) -> p.write(buf), RosterPayload::read);

    /**
     * Strings are written with the same maximum lengths read passes to readUtf (256 for species,
     * 128 for aspects, 64 for types and move types), so a longer value fails here in writeUtf
     * instead of on the receiver.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeUtf(e.species, 256);
            // List sizes go out as one byte and come back through signed readByte, so each aspect,
            // type or move list holds at most 127 items in this format.
            buf.writeByte(e.aspects.size());
            for (String a : e.aspects) buf.writeUtf(a, 128);
            buf.writeFloat(e.baseScale);
            ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, e.name);
            buf.writeByte(e.types.size());
            for (String t : e.types) buf.writeUtf(t, 64);
            buf.writeFloat(e.speed);
            buf.writeFloat(e.weight);
            buf.writeFloat(e.power);
            buf.writeBoolean(e.banned);
            buf.writeByte(e.moves.size());
            for (Move m : e.moves) {
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, m.name);
                buf.writeUtf(m.type, 64);
                buf.writeByte(m.category);
                buf.writeVarInt(m.power);
                buf.writeVarInt(m.cooldownTicks);
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, m.description);
            }
        }
    }

    private static RosterPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The initial capacity is capped at 256 so a large claimed count does not preallocate a
        // huge list; the loop still reads all count entries.
        List<Entry> entries = new ArrayList<>(Math.min(count, 256));
        for (int i = 0; i < count; i++) {
            String species = buf.readUtf(256);
            int aspectCount = buf.readByte();
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int j = 0; j < aspectCount; j++) aspects.add(buf.readUtf(128));
            float baseScale = buf.readFloat();
            Component name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
            int typeCount = buf.readByte();
            List<String> types = new ArrayList<>(typeCount);
            for (int j = 0; j < typeCount; j++) types.add(buf.readUtf(64));
            float speed = buf.readFloat();
            float weight = buf.readFloat();
            float power = buf.readFloat();
            boolean banned = buf.readBoolean();
            int moveCount = buf.readByte();
            List<Move> moves = new ArrayList<>(moveCount);
            for (int j = 0; j < moveCount; j++) {
                Component mn = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
                String mt = buf.readUtf(64);
                int mc = buf.readByte();
                int mp = buf.readVarInt();
                int cd = buf.readVarInt();
                Component md = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
                moves.add(new Move(mn, mt, mc, mp, cd, md));
            }
            entries.add(new Entry(species, aspects, baseScale, name, types, speed, weight, power, banned, moves));
        }
        return new RosterPayload(entries);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * One roster slot; its field order matches the order write emits and read consumes.
     */
    public record Entry(
            String species,
            List<String> aspects,
            float baseScale,
            Component name,
            List<String> types,
            float speed,
            float weight,
            float power,
            boolean banned,
            List<Move> moves
    ) {}

    /**
     * A move as listed in the roster; category is sent as one byte, power and cooldownTicks as
     * VarInts.
     */
    public record Move(Component name, String type, int category, int power, int cooldownTicks, Component description) {}
}
