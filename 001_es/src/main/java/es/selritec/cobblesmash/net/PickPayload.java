/*
 * Sends a single roster index, the chosen entry's position, as a one-VarInt custom payload.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Pick of the roster entry at {@code index}.
 */
public record PickPayload(int index) implements CustomPacketPayload {

    public static final Type<PickPayload> TYPE = new Type<>(Protocol.id("pick_v6"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PickPayload> CODEC =
            StreamCodec.of((buf, p) -> buf.writeVarInt(p.index), buf -> new PickPayload(buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
