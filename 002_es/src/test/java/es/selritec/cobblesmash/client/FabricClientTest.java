package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.RosterPayload;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import standin.Host;

class FabricClientTest {

    @Test
    void theLoaderStartsTheClientAndWiresItsHooks() {
        Host host = Fight.join("fabric");
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("CobbleSmash/client.json")));
        assertTrue(host.minecraft.options.keyMappings.contains(SmashKeys.TOGGLE_MOVES));
        assertEquals(List.of(new HelloPayload(6)), Fight.received(host, HelloPayload.class));

        host.server.send(new RosterPayload(List.of(Fight.entry("cobblemon:eevee", false))));
        host.server.send(Fight.state(0, -1, -1, Fight.fighter(0, host.fighter.getId(), "")));
        host.run(1);
        // The screen is checked after a tick, so payloads must have been handed to the client
        // thread first.
        assertTrue(host.minecraft.screen instanceof FighterSelectScreen, "payloads reach the client on its thread");
        assertTrue(SmashClient.hudActive());
        assertFalse(Fight.received(host, InputPayload.class).isEmpty(), "the tick hook sends input");
        host.server.send(Fight.state(2, -1, 1200, Fight.fighter(0, host.fighter.getId(), "cobblemon:eevee")));
        host.run(2);
        assertEquals(null, host.minecraft.screen);
        // A nonzero alpha at (213, 8) after two live ticks is the clock painted by the HUD
        // callback.
        assertNotEquals(0, host.lastFrame.image().getRGB(213, 8) >>> 24, "the HUD callback paints the clock");

        host.leave();
        assertFalse(SmashClient.hudActive());
    }
}
