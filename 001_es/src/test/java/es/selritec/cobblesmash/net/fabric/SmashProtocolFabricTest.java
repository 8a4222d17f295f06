/*
 * Checks that SmashProtocolFabric registers the three client-to-server payload types and the five
 * server-to-client ones, each once and in its own direction, even when onInitialize() and
 * register() both run. Registration is read back through Network.registered. The last assertion
 * shows that the payload type registry throws on a repeat registration.
 */
package es.selritec.cobblesmash.net.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;

import standin.Network;

class SmashProtocolFabricTest {

    @Test
    void registersEachDirectionOnceHoweverOftenCalled() {
        // Calling both entry points means register() runs a second time after initialization, and
        // neither call may throw.
        new SmashProtocolFabric().onInitialize();
        SmashProtocolFabric.register();
        List<CustomPacketPayload.Type<?>> c2s = List.of(HelloPayload.TYPE, InputPayload.TYPE, PickPayload.TYPE);
        List<CustomPacketPayload.Type<?>> s2c = List.of(RosterPayload.TYPE, StatePayload.TYPE, EventPayload.TYPE,
                MotionPayload.TYPE, PhysicsPayload.TYPE);
        assertEquals(List.of(true, true, true), c2s.stream().map(t -> Network.registered(Network.Direction.TO_SERVER, t)).toList());
        // Client-to-server types must not also be registered toward the client.
        assertEquals(List.of(false, false, false), c2s.stream().map(t -> Network.registered(Network.Direction.TO_CLIENT, t)).toList());
        assertEquals(List.of(true, true, true, true, true), s2c.stream().map(t -> Network.registered(Network.Direction.TO_CLIENT, t)).toList());
        // A second registration of the same type is refused, so the guard is what keeps register() safe.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playC2S().register(HelloPayload.TYPE, HelloPayload.CODEC));
    }
}
