/*
 * Checks SmashProtocolNeoForge on a NeoForge event bus: constructing it subscribes it, and posting
 * RegisterPayloadHandlersEvent registers the payloads. One test posts the plain event and follows
 * packets end to end. The other two pass a Recording registrar to capture the handlers, then call
 * them with a hand-made IPayloadContext. ModList and FMLEnvironment.dist are static and shared
 * between tests, so each test sets the values it needs.
 */
package es.selritec.cobblesmash.net.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Network;
import standin.Server;

class SmashProtocolNeoForgeTest {

    /** Registers nothing on the wire; keeps each handler so a test can call it with its own context. */
    static final class Recording extends PayloadRegistrar {
        /**
         * Handlers keyed by payload type, one map per direction; the codecs are not kept.
         */
        final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> toClient = new HashMap<>();
        final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> toServer = new HashMap<>();

        Recording() {
            // A registrar needs a version, and "6" is the one register() expects the mod to ask
            // for.
            super("6");
        }

        @Override
        public PayloadRegistrar optional() {
            return this;
        }

        @Override
        public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
            toClient.put(type, handler);
            return this;
        }

        @Override
        public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
            toServer.put(type, handler);
            return this;
        }
    }

    private static Recording register() {
        // Builds the mod on a fresh bus so it subscribes, then posts an event whose registrar()
        // checks the requested version and hands out the recording.
        Recording recording = new Recording();
        IEventBus bus = BusBuilder.builder().build();
        new SmashProtocolNeoForge(bus);
        bus.post(new RegisterPayloadHandlersEvent() {
            @Override
            public PayloadRegistrar registrar(String version) {
                assertEquals("6", version);
                return recording;
            }
        });
        return recording;
    }

    @SuppressWarnings("unchecked")
    private static <T> void handle(IPayloadHandler<?> handler, T payload, Player sender, List<Runnable> work) {
        ((IPayloadHandler<T>) handler).handle(payload, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Queues the task instead of running it, so a test can see whether the handler
                // deferred its work.
                work.add(task);
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() {
                return sender;
            }
        });
    }

    @Test
    void registersEveryPayloadAndDispatchesOnTheMainThread() {
        Minecraft minecraft = new Minecraft();
        // The Minecraft instance provides the main-thread queue that runTasks() drains. Loading
        // the client mod as well is what makes the client-bound handlers get registered.
        ModList.get().setLoaded(List.of(SmashProtocolNeoForge.MOD_ID, "cobblesmash_client"));
        IEventBus bus = BusBuilder.builder().build();
        new SmashProtocolNeoForge(bus);
        bus.post(new RegisterPayloadHandlersEvent());
        for (CustomPacketPayload.Type<?> type : List.of(HelloPayload.TYPE, InputPayload.TYPE, PickPayload.TYPE)) {
            assertTrue(Network.registered(Network.Direction.TO_SERVER, type));
        }
        for (CustomPacketPayload.Type<?> type : List.of(RosterPayload.TYPE, StatePayload.TYPE, EventPayload.TYPE,
                MotionPayload.TYPE, PhysicsPayload.TYPE)) {
            assertTrue(Network.registered(Network.Direction.TO_CLIENT, type));
        }

        List<CustomPacketPayload> got = new ArrayList<>();
        // Only the state type and the pick type get listeners, so the EventPayload and
        // HelloPayload sent below add nothing to got.
        SmashProtocolNeoForge.onClient(StatePayload.TYPE, got::add);
        SmashProtocolNeoForge.onServer(PickPayload.TYPE, (pick, player) -> got.add(pick));
        Server server = new Server();
        ClientPacketListener connection = new ClientPacketListener(server);
        server.connect(connection);
        server.send(StatePayload.inactive());
        server.send(new EventPayload(0, 0, -1, 0, 0, 0, 0, 0));
        connection.handlePackets();
        assertEquals(List.of(), got, "client work waits for the main thread");
        minecraft.runTasks();
        // After runTasks, only the state has arrived; the event payload has no listener here.
        assertEquals(List.of(StatePayload.inactive()), got);

        connection.send(new PickPayload(2));
        connection.send(new HelloPayload(6));
        // The pick was handled by the time send returned, with no runTasks call needed on the
        // server-bound path.
        assertEquals(List.of(StatePayload.inactive(), new PickPayload(2)), got);
    }

    @Test
    void clientBoundPayloadsOnlyWhereTheyCanBeHandled() {
        ModList.get().setLoaded(List.of(SmashProtocolNeoForge.MOD_ID));
        FMLEnvironment.dist = Dist.CLIENT;
        Recording bare = register();
        // With only the common mod loaded on a client, no client-bound type is registered, but the
        // three server-bound types still are.
        assertEquals(0, bare.toClient.size());
        assertEquals(3, bare.toServer.size());

        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        // On a dedicated server all five client-bound types are registered, even without the
        // client mod.
        assertEquals(5, register().toClient.size());
        // dist is static, so it is set back to CLIENT for the tests that follow.
        FMLEnvironment.dist = Dist.CLIENT;
    }

    @Test
    void serverboundPayloadsNeedAServerPlayer() {
        ModList.get().setLoaded(List.of(SmashProtocolNeoForge.MOD_ID));
        Recording recording = register();
        List<Object> got = new ArrayList<>();
        SmashProtocolNeoForge.onServer(InputPayload.TYPE, (input, player) -> got.add(player));
        List<Runnable> work = new ArrayList<>();
        handle(recording.toServer.get(InputPayload.TYPE), new InputPayload(1, 1), new Player(null), work);
        handle(recording.toServer.get(InputPayload.TYPE), new InputPayload(1, 1), null, work);
        // Neither a plain Player nor a null sender queues any work.
        assertEquals(List.of(), work);

        Server server = new Server();
        handle(recording.toServer.get(InputPayload.TYPE), new InputPayload(1, 1), server.player, work);
        // The server's own player is accepted, and the listener receives that player once the
        // queued work runs.
        assertEquals(List.of(), got, "the handler runs as queued work");
        work.forEach(Runnable::run);
        assertEquals(List.of(server.player), got);
    }
}
