/*
 * Registers the mod's network payload types and their codecs with Fabric when the mod initializes:
 * three for client-to-server and five for server-to-client. A static, synchronized method guarded
 * by a flag runs its body only once per class load, however many times it is called.
 */
package es.selritec.cobblesmash.net.fabric;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class SmashProtocolFabric implements ModInitializer {

    /**
     * This flag is set before the registrations run, so it stays true even if one of them throws,
     * and later calls will not retry.
     */
    private static boolean registered;

    @Override
    public void onInitialize() {
        register();
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // Each type is registered for one direction only. These three go from client to server,
        // and the five below go from server to client.
        PayloadTypeRegistry.playC2S().register(HelloPayload.TYPE, HelloPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(InputPayload.TYPE, InputPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PickPayload.TYPE, PickPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RosterPayload.TYPE, RosterPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StatePayload.TYPE, StatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EventPayload.TYPE, EventPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MotionPayload.TYPE, MotionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PhysicsPayload.TYPE, PhysicsPayload.CODEC);
    }
}
