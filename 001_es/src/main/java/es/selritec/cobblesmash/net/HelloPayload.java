/*
 * Carries a single protocol version number, encoded as a VarInt, for the handshake. The codec
 * writes and reads only that field, under the channel id built by Protocol.id.
 */
package es.selritec.cobblesmash.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Version handshake. */
public record HelloPayload(int version) implements CustomPacketPayload {

    public static final Type<HelloPayload> TYPE = new Type<>(Protocol.id("hello_v6"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HelloPayload> CODEC = StreamCodec.of(
            (b, p) -> b.writeVarInt(p.version),
            b -> new HelloPayload(b.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
