/*
 * Connects the shared Smash client logic to Fabric's client hooks. It registers the payload
 * protocol and the move-toggle key, then initialises SmashClient with the config directory, a
 * sender for outgoing payloads and a check for whether the server accepts the HelloPayload
 * channel. Five incoming payload types are each routed to a SmashClient handler. Connection join
 * and disconnect, the end of every client tick and HUD drawing are forwarded as well.
 */
package es.selritec.cobblesmash.client.fabric;

import es.selritec.cobblesmash.client.SmashClient;
import es.selritec.cobblesmash.client.SmashHud;
import es.selritec.cobblesmash.client.SmashKeys;
import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.fabric.SmashProtocolFabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric client entry point: wires networking, key bindings, ticking and the HUD to SmashClient. */
public class CobbleSmashClientFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Runs before the receivers below, so the payload types they name are already registered.
        SmashProtocolFabric.register();
        KeyBindingHelper.registerKeyBinding(SmashKeys.TOGGLE_MOVES);

        // The supplier is re-evaluated on each call, so SmashClient can tell at any time whether
        // the current server accepts the HelloPayload channel.
        SmashClient.init(
                FabricLoader.getInstance().getConfigDir(),
                ClientPlayNetworking::send,
                () -> ClientPlayNetworking.canSend(HelloPayload.TYPE));

        // Each receiver queues its handler on the client's main executor through execute, so
        // SmashClient handles incoming packets on the client thread rather than where they arrive.
        ClientPlayNetworking.registerGlobalReceiver(StatePayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> SmashClient.onState(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RosterPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> SmashClient.onRoster(payload)));
        ClientPlayNetworking.registerGlobalReceiver(EventPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> SmashClient.onEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(MotionPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> SmashClient.onMotion(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PhysicsPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() -> SmashClient.onPhysics(payload)));

        // Join and disconnect give SmashClient a place to set up and clear per-connection state.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> SmashClient.onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SmashClient.onDisconnect());

        // Runs after each full client tick, once vanilla's tick work is done.
        ClientTickEvents.END_CLIENT_TICK.register(SmashClient::tick);

        // The HUD receives the frame's partial tick as a float, taken from the DeltaTracker.
        HudRenderCallback.EVENT.register((graphics, tickDelta) ->
                SmashHud.render(graphics, tickDelta.getGameTimeDeltaPartialTick(false)));
    }
}
