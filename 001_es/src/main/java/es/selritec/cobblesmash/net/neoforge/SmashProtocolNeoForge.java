/*
 * Registers the cobblesmash network payloads with NeoForge and routes each received payload to a
 * handler that other code installs at runtime. The constructor subscribes register to the mod
 * event bus. When the payload registration event fires, each payload type is bound to its codec
 * and a shared dispatcher lambda. That dispatcher looks the type up in one of two static maps
 * filled by onServer or onClient and, when a handler is found, queues it onto the main thread with
 * enqueueWork.
 */
package es.selritec.cobblesmash.net.neoforge;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge carrier for the cobblesmash payloads. Payloads are registered as optional; each is
 * decoded by its codec and dispatched on the main thread to whatever handler was registered via
 * {@link #onServer} or {@link #onClient}.
 */
@Mod(SmashProtocolNeoForge.MOD_ID)
public final class SmashProtocolNeoForge {

    public static final String MOD_ID = "cobblesmash_protocol";
    private static final String CLIENT_MOD = "cobblesmash_client";

    /**
     * Packet handlers read this map while onServer may still be writing to it, so it is a
     * concurrent map keyed by payload type.
     */
    private static final Map<CustomPacketPayload.Type<?>, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER = new ConcurrentHashMap<>();

    private static final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> CLIENT = new ConcurrentHashMap<>();

    public SmashProtocolNeoForge(IEventBus modBus) {
        modBus.addListener(SmashProtocolNeoForge::register);
    }

    /** Maps one serverbound payload type to the handler that receives it with its sending player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CustomPacketPayload> void onServer(CustomPacketPayload.Type<T> type, BiConsumer<T, ServerPlayer> handler) {
        // The raw cast lets one map hold handlers of every payload type. It lines up only because
        // toServer looks the handler up by the same type whose codec decoded the payload. A second
        // call for the same type replaces the first handler.
        SERVER.put(type, (BiConsumer) handler);
    }

    /** Maps one clientbound payload type to the handler that receives it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends CustomPacketPayload> void onClient(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        CLIENT.put(type, (Consumer) handler);
    }

    private static void register(RegisterPayloadHandlersEvent event) {
        // The version string "6" tags this payload set. optional() keeps these payloads from being
        // required for a connection.
        PayloadRegistrar registrar = event.registrar("6").optional();
        // Clientbound payloads are only registered on a server or when the client mod is present.
        if (!FMLEnvironment.dist.isClient() || ModList.get().isLoaded(CLIENT_MOD)) {
            toClient(registrar, RosterPayload.TYPE, RosterPayload.CODEC);
            toClient(registrar, StatePayload.TYPE, StatePayload.CODEC);
            toClient(registrar, EventPayload.TYPE, EventPayload.CODEC);
            toClient(registrar, MotionPayload.TYPE, MotionPayload.CODEC);
            toClient(registrar, PhysicsPayload.TYPE, PhysicsPayload.CODEC);
        }
        // Serverbound types are registered unconditionally, on both sides.
        toServer(registrar, HelloPayload.TYPE, HelloPayload.CODEC);
        toServer(registrar, InputPayload.TYPE, InputPayload.CODEC);
        toServer(registrar, PickPayload.TYPE, PickPayload.CODEC);
    }

    private static <T extends CustomPacketPayload> void toClient(PayloadRegistrar registrar, CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        registrar.playToClient(type, codec, (payload, context) -> {
            // The lookup happens per packet rather than at registration, so handlers installed
            // after this event still take effect. A payload with no handler is decoded and then
            // dropped.
            Consumer<CustomPacketPayload> handler = CLIENT.get(type);
            if (handler != null) context.enqueueWork(() -> handler.accept(payload));
        });
    }

    private static <T extends CustomPacketPayload> void toServer(PayloadRegistrar registrar, CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        registrar.playToServer(type, codec, (payload, context) -> {
            BiConsumer<CustomPacketPayload, ServerPlayer> handler = SERVER.get(type);
            // The pattern match also rejects a null player, so the handler only ever gets a
            // ServerPlayer sender.
            if (handler != null && context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> handler.accept(payload, player));
            }
        });
    }

}
