// Stand-in for NeoForge's payload registrar: records each type's codec and handler per direction.
package net.neoforged.neoforge.network.registration;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.Network;

public class PayloadRegistrar {
    /** Both sides here speak one version, and every payload is optional: nothing is negotiated. */
    public PayloadRegistrar(String version) {
    }

    public PayloadRegistrar optional() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(Network.Direction.TO_CLIENT, type, codec);
        IPayloadContext context = context(task -> Minecraft.getInstance().execute(task), () -> Minecraft.getInstance().player);
        Network.receiveOnClient(type, payload -> handler.handle((T) payload, context));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Network.register(Network.Direction.TO_SERVER, type, codec);
        Network.receiveOnServer(type, (payload, server) ->
                handler.handle((T) payload, context(server::execute, () -> server.player)));
        return this;
    }

    private static IPayloadContext context(Consumer<Runnable> thread, Supplier<Player> player) {
        return new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                // If the task throws, this future never completes, while NeoForge's completes
                // exceptionally.
                thread.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }

            @Override
            public Player player() {
                return player.get();
            }
        };
    }
}
