/*
 * Sends one game event for a seat as a Minecraft custom payload with a fixed wire layout: two
 * bytes for kind and seat, two VarInts for other and id, then four floats. The kind constants
 * decide how the generic fields are read. CODEC writes and reads the fields in the same order, so
 * the two lambdas must always change together.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An event for one seat: `kind` is one of the constants below, `other` another seat
 * (-1 = none), and `id`, x, y, z, w carry the kind's data.
 */
public record EventPayload(int kind, int seat, int other, int id,
                           float x, float y, float z, float w) implements CustomPacketPayload {

    public static final int HIT = 0;
    public static final int KO = 1;
    public static final int SHIELD_BREAK = 2;
    public static final int SWING = 3;
    public static final int SHOT = 4;
    public static final int SHOT_END = 5;
    public static final int BOOST = 6;
    public static final int FX = 7;
    public static final int SHOT_MOVE = 8;
    public static final int COMBO = 9;
    public static final int BALL = 10;
    public static final int FINAL_READY = 11;
    public static final int FINAL = 12;
    public static final int FINAL_CINEMA = 13;

    public static final Type<EventPayload> TYPE = new Type<>(Protocol.id("event_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EventPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                // writeByte keeps only the low 8 bits and readByte gives back a signed byte, so
                // kind and seat survive only within -128..127.
                b.writeByte(p.kind);
                b.writeByte(p.seat);
                // The shift by one turns the "no seat" value -1 into 0, which keeps it a one-byte
                // VarInt. The reader subtracts 1 to restore it.
                b.writeVarInt(p.other + 1); // −1 → 0
                b.writeVarInt(p.id);
                b.writeFloat(p.x);
                b.writeFloat(p.y);
                b.writeFloat(p.z);
                b.writeFloat(p.w);
            },
            b -> new EventPayload(b.readByte(), b.readByte(), b.readVarInt() - 1,
                    b.readVarInt(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
