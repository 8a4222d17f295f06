/*
 * Connects the mod's client logic to NeoForge when the client mod is constructed. SmashClient is
 * initialised first with the config directory, a send-to-server function and a check for whether
 * the server speaks the protocol. Incoming payloads are then routed to SmashClient handlers. The
 * key mapping and HUD layer are registered on the mod bus, while session, tick and HUD-suppression
 * listeners go on the game event bus.
 */
package es.selritec.cobblesmash.client.neoforge;

import es.selritec.cobblesmash.client.SmashClient;
import es.selritec.cobblesmash.client.SmashHud;
import es.selritec.cobblesmash.client.SmashKeys;
import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.Protocol;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.neoforge.SmashProtocolNeoForge;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The NeoForge client entry point: wires networking, key mappings, the HUD
 * layer and client events to {@link SmashClient}.
 */
@Mod(value = "cobblesmash_client", dist = Dist.CLIENT)
public final class CobbleSmashClientNeoForge {

    public CobbleSmashClientNeoForge(IEventBus modBus) {
        // The sender wraps PacketDistributor.sendToServer. The supplier is the only place the
        // client decides whether the current server has the mod's channel.
        SmashClient.init(
                FMLPaths.CONFIGDIR.get(),
                payload -> PacketDistributor.sendToServer(payload),
                () -> {
                    // getConnection is null when no server connection exists, such as on the title
                    // screen, so that case reports false instead of throwing.
                    ClientPacketListener connection = Minecraft.getInstance().getConnection();
                    // hasChannel on HelloPayload.TYPE is the availability test, so a server that
                    // never registered that payload counts as not supporting the mod.
                    return connection != null && connection.hasChannel(HelloPayload.TYPE);
                });

        // Each server-to-client payload type gets exactly one SmashClient handler. A payload type
        // added to the protocol needs its own line here or the client has no handler for it.
        SmashProtocolNeoForge.onClient(StatePayload.TYPE, SmashClient::onState);
        SmashProtocolNeoForge.onClient(RosterPayload.TYPE, SmashClient::onRoster);
        SmashProtocolNeoForge.onClient(EventPayload.TYPE, SmashClient::onEvent);
        SmashProtocolNeoForge.onClient(MotionPayload.TYPE, SmashClient::onMotion);
        SmashProtocolNeoForge.onClient(PhysicsPayload.TYPE, SmashClient::onPhysics);

        // Key mappings must be registered through this mod-bus event; the key must be registered
        // here to appear in the controls screen.
        modBus.addListener((RegisterKeyMappingsEvent event) ->
                event.register(SmashKeys.TOGGLE_MOVES));

        // registerAboveAll draws the smash HUD over every vanilla layer, and the partial tick lets
        // rendering interpolate between ticks.
        modBus.addListener((RegisterGuiLayersEvent event) ->
                event.registerAboveAll(Protocol.id("hud"),
                        (graphics, delta) -> SmashHud.render(graphics, delta.getGameTimeDeltaPartialTick(false))));

        // Login and logout bracket a server session, so SmashClient can set up and clear its
        // per-server state on these two events.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> SmashClient.onJoin());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> SmashClient.onDisconnect());
        // Post fires once per client tick after vanilla's own tick logic, and SmashClient.tick
        // receives the client instance each time.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> SmashClient.tick(Minecraft.getInstance()));

        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre event) -> {
            // hudActive is read for every layer on every frame, so toggling the HUD takes effect
            // on the next frame; HIDDEN is static and is therefore initialised at class load even
            // though it is declared below.
            if (SmashClient.hudActive() && HIDDEN.contains(event.getName())) {
                event.setCanceled(true);
            }
        });
    }

    /**
     * Vanilla HUD layers that are not rendered while the smash HUD is active.
     */
    private static final Set<ResourceLocation> HIDDEN = Set.of(
            VanillaGuiLayers.HOTBAR,
            VanillaGuiLayers.CROSSHAIR,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH,
            VanillaGuiLayers.JUMP_METER,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL,
            VanillaGuiLayers.SELECTED_ITEM_NAME,
            VanillaGuiLayers.EFFECTS);
}
