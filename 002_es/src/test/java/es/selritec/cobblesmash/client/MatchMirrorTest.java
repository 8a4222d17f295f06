/*
 * Checks how ClientMatch mirrors the server. Match states set the banners and the per-seat panels,
 * and each event kind changes fields such as shake, flash, sparks, slashes, effects, combo, ball
 * and cinema. state() sends a two-seat state with the rival's stocks and percent as given, then
 * runs a tick. event() only delivers, so values are read before any tick decays them. Within one
 * match SmashClient.match() returns the same object, so a test can keep reading an earlier
 * reference.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MatchMirrorTest extends TwoFighters {

    static ClientMatch state(int phase, int countdown, int timeTicks, int stocks, float percent) {
        return state(phase, countdown, timeTicks, -1, false, stocks, percent);
    }

    static ClientMatch state(int phase, int countdown, int timeTicks, int winner, boolean timeUp, int stocks, float percent) {
        StatePayload.FighterView me = Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu");
        StatePayload.FighterView other = Fight.fighter(1, rival.getId(), "cobblemon:eevee");
        // Only the rival is rebuilt, named Rival, with the given percent and stocks; the own
        // fighter keeps Fight.fighter's defaults.
        other = new StatePayload.FighterView(1, other.entityId(), "Rival", other.species(), other.aspects(), 1F,
                other.pokemon(), percent, stocks, false, 1F, false, 0F, 0, false, 0F, false);
        host.server.send(Fight.state(phase, countdown, timeTicks, winner, timeUp, me, other));
        host.run(1);
        return SmashClient.match();
    }

    static ClientMatch event(int kind, int seat, int other, int id, float x, float y, float z, float w) {
        host.server.send(new EventPayload(kind, seat, other, id, x, y, z, w));
        Fight.deliver(host);
        return SmashClient.match();
    }

    @Test
    void statesDriveTheBannersAndPanels() {
        ClientMatch match = state(1, 60, -1, 3, 10);
        // Countdowns show whole seconds rounded up at 20 ticks each: 60 shows 3, 40 shows 2, and
        // 41 in bannerRules also shows 3.
        assertEquals("3", match.banner);
        assertEquals(ClientMatch.BannerStyle.COUNT, match.bannerStyle);
        assertEquals("2", state(1, 40, -1, 3, 10).banner);
        // Moving from countdown to phase 2 shows GO!. With 100 ticks left, 5 shows in the
        // final-seconds style, since 100 / 20 = 5.
        assertEquals("GO!", state(2, -1, 3600, 3, 10).banner);
        assertEquals(ClientMatch.BannerStyle.GO, match.bannerStyle);
        assertEquals("5", state(2, -1, 100, 3, 10).banner);
        assertEquals(ClientMatch.BannerStyle.FINAL_SECONDS, match.bannerStyle);

        state(2, -1, 90, 2, 50);
        ClientMatch.Panel panel = match.panels[1];
        assertEquals(1, panel.stockLost, "a lost stock starts its animation");
        // One tick after the stock is lost, the shown percent is 0.45 of the new 50, that is 22.5.
        assertEquals(50 * 0.45F, panel.shownPercent, 1e-4, "the shown percent climbs again from zero");

        state(3, -1, 0, 1, false, 2, 50);
        assertEquals("GAME!", match.banner);
        // Phase 3 with winner seat 1 puts the rival's name in capitals in the subline, coloured
        // with seat 1's player colour.
        assertEquals("RIVAL WINS!", match.bannerSub);
        assertEquals(SmashHud.playerColor(1), match.bannerSubColor);

        host.server.send(StatePayload.inactive());
        host.run(1);
        // An inactive state drops the mirror entirely and turns the HUD off.
        assertNull(SmashClient.match());
        assertFalse(SmashClient.hudActive());
    }

    @Test
    void bannerRules() {
        ClientMatch joined = state(2, -1, 101, 3, 42);
        assertNull(joined.banner, "no GO when joining a match in play, and 101 ticks are six seconds");
        assertEquals(42F, joined.panels[1].shownPercent, "the first state snaps the shown percent");
        assertEquals("5", state(2, -1, 100, 3, 42).banner);
        ClientMatch draw = state(3, -1, 0, -1, true, 3, 42);
        // Time up with no winner (-1) gives TIME! over NO CONTEST.
        assertEquals("TIME!", draw.banner);
        assertEquals("NO CONTEST", draw.bannerSub);

        host.server.send(StatePayload.inactive());
        host.run(1);
        ClientMatch count = state(1, 41, -1, 3, 0);
        assertEquals("3", count.banner);
        // Clearing the banner by hand shows that a countdown of 0 does not set a new one.
        count.banner = null;
        assertNull(state(1, 0, -1, 3, 0).banner, "a countdown of zero shows nothing");
    }

    @Test
    void everyEventKindChangesTheMirror() {
        state(2, -1, 3600, 3, 10);
        ClientMatch match = event(EventPayload.HIT, 1, 0, 1, 1.2F, 14F, 0, 0);
        // A HIT on seat 1 with id 1 sets that panel's shake to 8, adds two sparks, a 0.22 flash
        // and some particles; id -1 marks the hit as blocked.
        assertEquals(8, match.panels[1].shake);
        assertEquals(2, match.sparks.size());
        assertEquals(0.22F, match.flash, 1e-6);
        assertTrue(((List<?>) Fight.fxField(match, "particles")).size() > 0);
        match.shake = 0;
        event(EventPayload.HIT, 1, 0, -1, 0.5F, 10F, 0, 0);
        assertEquals(0.3F, match.shake, 1e-6, "a blocked hit barely shakes");

        event(EventPayload.KO, 0, -1, 0, 50F, 0, 0, 0);
        // A KO gives a shake of 3.2 and a flash of 0.55.
        assertEquals(Arrays.asList(3.2F, 0.55F), Arrays.asList(match.shake, match.flash));

        event(EventPayload.SHIELD_BREAK, 1, -1, 0, 0, 0, 0, 0);
        assertEquals(5F, match.panels[1].shakeStrength);

        // 1 | 2 << 1 | 8 is 13, with bits 0 and 3 set and 2 in the bits above bit 0; the slash
        // comes out as shape 2, right, heavy and of size 2.
        event(EventPayload.SWING, 0, 1 | 2 << 1 | 8, 4, 1, 1, 2, 0);
        ClientMatch.Slash slash = match.slashes.get(0);
        assertEquals(Arrays.asList(2, true, true, 2F), Arrays.asList(slash.shape, slash.right, slash.heavy, slash.size));

        Map<?, ?> shots = (Map<?, ?>) Fight.fxField(match, "shots");
        // 0x0010_0007 holds 0x10 in its upper 16 bits and shot id 7 in the lower ones. SHOT_MOVE
        // and SHOT_END then address the shot by id 7 alone, and the end removes it from the map.
        event(EventPayload.SHOT, 0, 1, 0x0010_0007, 1, 1, 0.2F, 0);
        assertEquals(1, shots.size());
        event(EventPayload.SHOT_MOVE, 0, -1, 7, 4, 2, 0, 0);
        event(EventPayload.SHOT_END, 0, 1, 7, 4, 2, 0, 0);
        assertEquals(0, shots.size());

        int particles = ((List<?>) Fight.fxField(match, "particles")).size();
        event(EventPayload.BOOST, 0, -1, 1, 0, 0, 0, 0);
        assertTrue(((List<?>) Fight.fxField(match, "particles")).size() > particles);
        match.shake = 0;
        event(EventPayload.FX, 0, es.selritec.cobblesmash.net.Effects.of(2, 0), 0, 0, 1, 2.4F, 0);
        // An FX built by Effects.of(2, 0) sets the shake to 0.45 from zero.
        assertEquals(0.45F, match.shake, 1e-6);

        event(EventPayload.COMBO, 0, 1, 4, 0, 37F, 0, 0);
        // A COMBO on panel 1 with id 4 and y 37 sets the combo to 4 and the damage to 37, and
        // restarts its age at 0.
        assertEquals(Arrays.asList(4, 37F, 0), Arrays.asList(match.panels[1].combo, match.panels[1].comboDamage, match.panels[1].comboAge));

        event(EventPayload.BALL, 0, 2, 75, 1, 2, 0.1F, 0);
        // A BALL with other 2 and id 75 shows the ball at health 0.75 with a full hit flash; other
        // 0 hides it again.
        assertEquals(Arrays.asList(true, 0.75F, 1F), Arrays.asList(match.ball, match.ballHealth, match.ballHitFlash));
        event(EventPayload.BALL, 0, 0, 0, 1, 2, 0, 0);
        assertFalse(match.ball);

        event(EventPayload.FINAL_READY, 1, 1, 0, 0, 0, 0, 0);
        assertEquals(3F, match.panels[1].shakeStrength);
        event(EventPayload.FINAL, 0, 20, 0, 0, 0, 0, 0);
        // FINAL for seat 0 with other 20 sets a cinematic life of 26, six more than given, and the
        // Final Smash! banner.
        assertEquals(Arrays.asList(0, 26, "Final Smash!"), Arrays.asList(match.cinematicSeat, match.cinematicLife, match.banner));
        event(EventPayload.FINAL_CINEMA, 0, 30, 2, 1, 0.5F, 0, 0);
        // FINAL_CINEMA stores the seat, takes the kind from id and the life from other, and resets
        // cinematicSeat to -1, ending the cinematic that FINAL began.
        assertEquals(Arrays.asList(0, 2, 30, -1), Arrays.asList(match.cinemaSeat, match.cinemaKind, match.cinemaLife, match.cinematicSeat));
    }
}
