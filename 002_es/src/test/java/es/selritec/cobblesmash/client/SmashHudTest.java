/*
 * Checks the match HUD with two fighters: the clock, plates and moves panel in play and the lobby
 * panel in phase 0, the moves view key, a final-smash flash and bars, and hiding the party
 * overlay. state sends a state with both fighters and runs one tick; moves measures paint in the
 * moves panel's region so views can be compared.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.google.gson.JsonParser;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.io.IOException;
import java.nio.file.Files;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class SmashHudTest extends TwoFighters {

    static void state(int phase) {
        host.server.send(Fight.state(phase, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu"),
                Fight.fighter(1, rival.getId(), "cobblemon:eevee")));
        host.run(1);
    }

    static int moves() {
        return Fight.painted(host, 335, 100, 427, 240);
    }

    @Test
    void thePlayingHudPaintsTheClockPlatesAndMovesAndTheLobbyItsPanel() {
        state(2);
        assertTrue(Fight.painted(host, 200, 4, 226, 20) > 100, "clock");
        assertTrue(Fight.painted(host, 100, 200, 330, 240) > 2000, "plates");
        assertTrue(moves() > 1000, "moves and controls");
        state(0);
        assertEquals(0xFFE8413A, host.lastFrame.image().getRGB(128, 40), "the lobby lists seat 0 in its colour");
        assertEquals(0, Fight.painted(host, 100, 200, 330, 240));
    }

    @Test
    void theMovesViewKeyCyclesShowsItsMessageAndPersists() throws IOException {
        state(2);
        int expanded = moves();
        // Each press moves to the next view, 1 compact, 2 hidden, then back to 0, the full view,
        // and each change is written to client.json at once.
        for (int view : new int[]{1, 2, 0}) {
            // The key is held two ticks and released for one, so each pass counts as a single
            // press.
            host.hold(SmashKeys.TOGGLE_MOVES, true);
            host.run(2);
            host.hold(SmashKeys.TOGGLE_MOVES, false);
            host.run(1);
            assertEquals(view, SmashClient.config.movesView);
            assertEquals(view, JsonParser.parseString(Files.readString(FMLPaths.CONFIGDIR.get()
                    .resolve("CobbleSmash/client.json"))).getAsJsonObject().get("movesView").getAsInt());
            if (view == 1) {
                assertEquals("Moves: compact (H to change)", host.minecraft.gui.overlayMessage.getString());
                assertTrue(moves() > 0 && moves() < expanded, "compact drops the controls legend");
            }
            if (view == 2) assertEquals(0, moves());
        }
        assertEquals(expanded, moves());
    }

    @Test
    void aFinalSmashFlashesThenShowsCinematicBars() {
        state(2);
        host.server.send(new EventPayload(EventPayload.FINAL, 0, 40, 0, 0, 0, 0, 0));
        Fight.deliver(host);
        host.frame(0);
        // The flash is read as alpha over 0xE0 at the middle left; 20 ticks later the top row is
        // opaque black bars and the middle is clear.
        assertTrue((host.lastFrame.image().getRGB(5, 120) >>> 24) > 0xE0, "the flash covers the screen");
        host.run(20);
        assertEquals(0xFF000000, host.lastFrame.image().getRGB(5, 2));
        assertEquals(0, host.lastFrame.image().getRGB(5, 120) >>> 24);
        host.run(40);
        assertEquals(0, host.lastFrame.image().getRGB(5, 2) >>> 24, "the bars leave with the cinematic");
    }

    @Test
    void thePartyOverlayHidesWhileTheMatchHudIsUp() {
        // PartyOverlay.drawn counts frames in which the panel was painted, so an unchanged count
        // means it was skipped.
        int before = PartyOverlay.drawn;
        host.frame(0);
        assertEquals(before + 1, PartyOverlay.drawn);
        state(2);
        before = PartyOverlay.drawn;
        host.frame(0);
        assertEquals(before, PartyOverlay.drawn);
    }
}
