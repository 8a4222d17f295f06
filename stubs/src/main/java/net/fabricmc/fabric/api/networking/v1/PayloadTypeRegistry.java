// Stand-in for Fabric API's payload type registry, one per direction.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Network;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> C2S = new PayloadTypeRegistry<>(Network.Direction.TO_SERVER);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> S2C = new PayloadTypeRegistry<>(Network.Direction.TO_CLIENT);

    private final Network.Direction direction;

    private PayloadTypeRegistry(Network.Direction direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return S2C;
    }

    /**
     * Returns nothing in this stub, unlike Fabric API, whose register returns the payload's type
     * and codec paired together.
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        Network.register(direction, type, (StreamCodec<? super RegistryFriendlyByteBuf, ?>) codec);
    }
}
