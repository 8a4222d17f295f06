/*
 * Checks the client's start-up and connection handling on a shared NeoForge host: the loader
 * writes the config, registers the key and sends a hello on join; a match state brings up the HUD,
 * hides the hotbar and effects, and makes the tick hook send input; leaving clears the HUD, the
 * match and the prediction. Each test that leaves joins again at its end so the next one starts
 * connected.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;

import java.nio.file.Files;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class NeoForgeClientTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
    }

    @Test
    void theLoaderStartsTheClientAndWiresItsHooks() {
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("CobbleSmash/client.json")));
        assertTrue(host.minecraft.options.keyMappings.contains(SmashKeys.TOGGLE_MOVES));
        assertTrue(Fight.received(host, HelloPayload.class).contains(new HelloPayload(6)));

        host.server.send(Fight.state(2, -1, 1200, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        assertTrue(SmashClient.hudActive());
        assertFalse(Fight.received(host, InputPayload.class).isEmpty(), "the tick hook sends input");
        assertFalse(host.minecraft.gui.drawnLayers.contains(VanillaGuiLayers.HOTBAR));
        assertFalse(host.minecraft.gui.drawnLayers.contains(VanillaGuiLayers.EFFECTS));
        assertTrue(host.minecraft.gui.drawnLayers.contains(VanillaGuiLayers.CHAT));
        // The top byte of an ARGB pixel is its alpha, so a nonzero value means the clock area was
        // drawn on.
        assertNotEquals(0, host.lastFrame.image().getRGB(213, 8) >>> 24, "the match clock is painted");

        host.leave();
        // One frame after leaving lets the HUD layers be redrawn before they are checked.
        host.frame(0);
        assertFalse(SmashClient.hudActive());
        assertTrue(host.minecraft.gui.drawnLayers.contains(VanillaGuiLayers.HOTBAR));
        host.join();
    }

    @Test
    void leavingDropsTheMatchAndThePrediction() {
        host.server.send(new es.selritec.cobblesmash.net.PhysicsPayload(Fight.PARAMS, java.util.List.of()));
        host.server.send(Fight.state(2, -1, 1200, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        // A motion reply with predict true makes the client predict its fighter before leaving.
        host.server.send(Fight.motion(host.fighter, MotionPredictor.seq(), true, 0, 0));
        host.run(1);
        assertTrue(MotionPredictor.predicts(host.fighter));
        host.leave();
        assertEquals(null, SmashClient.match());
        assertFalse(MotionPredictor.predicts(host.fighter));
        host.join();
    }

    @Test
    void helloOnlyToAServerWithTheChannelAndWhenEnabled() {
        // Joining a server without the channel, or with the client disabled, must add no hello; a
        // normal rejoin must add exactly one.
        long before = Fight.received(host, HelloPayload.class).size();
        host.leave();
        host.server.hasChannel = false;
        host.join();
        host.leave();
        host.server.hasChannel = true;
        SmashClient.config.enabled = false;
        host.join();
        assertEquals(before, Fight.received(host, HelloPayload.class).size());
        SmashClient.config.enabled = true;
        host.leave();
        host.join();
        assertEquals(before + 1, Fight.received(host, HelloPayload.class).size());
    }
}
