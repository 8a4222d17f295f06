/*
 * Drives the fighter select screen with roster and state payloads on one shared NeoForge host. It
 * checks the results through mouse moves, clicks, played sounds and pixels of the last frame. The
 * species shown in the own slab is recognised by its placeholder colour, read at a point inside
 * the slab's model box. This lets hover previews, the server's pick and the demo move be told
 * apart by colour alone.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.List;

import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Three tiles fill one row at y 60..124 from x 114, 64 wide and 3 apart; the own slab's model box is 48,166 to 104,222. */
class FighterSelectScreenTest {

    static Host host;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
    }

    static void open(String ownSpecies, RosterPayload.Entry... entries) {
        host.server.send(new RosterPayload(List.of(entries)));
        // A phase-0 state opens the screen; an empty species means the server has no pick yet for
        // seat 0.
        host.server.send(Fight.state(0, -1, -1, Fight.fighter(0, host.fighter.getId(), ownSpecies)));
        host.run(1);
    }

    /** The creature-mod stand-in's placeholder colour for a species. */
    static int placeholder(String path) {
        // Each channel is masked to 0..0x7F and raised by 0x40, so no carry occurs and every
        // channel lies in 0x40..0xBF, fully opaque; low bits of 0x7F7F7F give 0xBFBFBF.
        return 0xFF000000 | (path.hashCode() & 0x7F7F7F) + 0x404040;
    }

    static int pixel(int x, int y) {
        return host.lastFrame.image().getRGB(x, y);
    }

    @Test
    void hoverPreviewsAndAClickPicks() {
        open("", Fight.entry("cobblemon:pikachu", false), Fight.entry("cobblemon:charizard", false),
                Fight.entry("cobblemon:lucario", true));
        assertTrue(host.minecraft.screen instanceof FighterSelectScreen);
        // Tiles span x 114..178, 181..245 and 248..312, so (213, 92) is the second tile,
        // charizard.
        host.moveMouse(213, 92);
        host.frame(0);
        assertEquals(placeholder("charizard"), pixel(76, 195));
        assertTrue(host.click(213, 92));
        // The pick carries the tile index, 1.
        assertEquals(new PickPayload(1), Fight.received(host, PickPayload.class).get(0));

        // (280, 92) is the third tile, the banned one. The click is still consumed, but it only
        // plays the refusal sound and sends no pick.
        assertTrue(host.click(280, 92));
        assertEquals(SoundEvents.VILLAGER_NO.location(), host.minecraft.getSoundManager().played.get(0));
        assertEquals(1, Fight.received(host, PickPayload.class).size(), "a banned tile picks nothing");

        open("cobblemon:pikachu", Fight.entry("cobblemon:pikachu", false), Fight.entry("cobblemon:charizard", false));
        host.moveMouse(0, 0);
        host.run(1);
        // With the mouse moved off the tiles, the slab falls back to the species from the server
        // state.
        assertEquals(placeholder("pikachu"), pixel(76, 195), "the server's pick is shown once nothing is hovered");

        host.server.send(Fight.state(1, 60, -1, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        // Phase 1 with a countdown of 60 is enough to close the screen.
        assertNull(host.minecraft.screen, "the screen closes when the match leaves the lobby");
    }

    @Test
    void noScreenForAnEmptyRosterAndNoneLeftOpenWithoutAMatch() {
        host.server.send(StatePayload.inactive());
        host.server.send(new RosterPayload(List.of()));
        host.run(1);
        // An empty roster opens nothing, even on the tick it arrives.
        assertNull(host.minecraft.screen);
        host.server.send(new RosterPayload(List.of(Fight.entry("cobblemon:eevee", false))));
        // Sixty ticks after a non-empty roster the screen is open; one tick later it is closed
        // again, because no match backs it.
        host.run(60);
        assertTrue(host.minecraft.screen instanceof FighterSelectScreen);
        host.run(1);
        assertNull(host.minecraft.screen);
    }

    @Test
    void theDemoMoveShowsItsEffect() {
        open("", Fight.entry("cobblemon:machop", false, Fight.move("normal", 0)));
        // The demo plays every 55 screen ticks; a strike shows nothing for its first three.
        host.run(54);
        // Pixel (65, 197) in the model box is sampled one tick before the strike shows.
        int before = pixel(65, 197);
        host.run(3);
        int strike = pixel(65, 197);
        assertNotEquals(before, strike);
        // Three ticks later it is near (211, 211, 188), within 2 per channel.
        assertEquals(211, strike >> 16 & 0xFF, 2);
        assertEquals(211, strike >> 8 & 0xFF, 2);
        assertEquals(188, strike & 0xFF, 2);
        host.run(20);
        // Twenty ticks on, the pixel matches its colour from before the strike.
        assertEquals(before, pixel(65, 197), "the effect is over after 16 ticks");
    }
}
