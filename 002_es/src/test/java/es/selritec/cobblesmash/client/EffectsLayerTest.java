package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EffectsLayerTest extends TwoFighters {

    @BeforeEach
    void freshMatch() {
        // A new config before each test restores the effects settings that
        // theSettingsTurnEffectsOffOrDown changes.
        SmashClient.config = new SmashClient.ClientConfig();
        play(false);
    }

    static void play(boolean shielding) {
        StatePayload.FighterView me = Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu");
        // Rebuilds the own view with only the shielding flag varied, keeping percent 0 and 3
        // stocks, so a shielded frame can be compared with a bare one.
        me = new StatePayload.FighterView(0, me.entityId(), me.name(), me.species(), me.aspects(), 1F, me.pokemon(),
                0F, 3, false, 1F, shielding, 0F, 0, false, 0F, false);
        host.server.send(Fight.state(2, -1, 3600, me, Fight.fighter(1, rival.getId(), "cobblemon:eevee")));
        host.run(1);
    }

    static void event(int kind, int seat, int other, int id, float x, float y, float z, float w) {
        host.server.send(new EventPayload(kind, seat, other, id, x, y, z, w));
        // deliver handles the payload without ticking, so particles are counted before any of them
        // age.
        Fight.deliver(host);
    }

    static List<?> particles() {
        return (List<?>) Fight.fxField(SmashClient.match(), "particles");
    }

    static int stage() {
        // Counts painted pixels in x 0..427, y 30..190; tests only compare counts before and
        // after, never against a fixed number.
        return Fight.painted(host, 0, 30, 427, 190);
    }

    @Test
    void aHitBurstsDrawsAndFades() {
        host.frame(0);
        int before = stage();
        event(EventPayload.HIT, 1, 0, 1, 1.2F, 14F, 0, 0);
        assertTrue(particles().size() > 20);
        host.frame(0);
        assertTrue(stage() > before, "the burst is drawn");
        // Thirty ticks after the burst, every one of its particles has run out.
        host.run(30);
        assertEquals(0, particles().size());
    }

    @Test
    void theSettingsTurnEffectsOffOrDown() {
        // With customEffects off, neither a HIT nor an FX event spawns any particle.
        SmashClient.config.customEffects = false;
        event(EventPayload.HIT, 1, 0, 1, 1.2F, 14F, 0, 0);
        event(EventPayload.FX, 0, es.selritec.cobblesmash.net.Effects.of(1, 3), 0, 0, 1, 2, 0);
        assertEquals(0, particles().size());
        SmashClient.config.customEffects = true;
        // With effectsAmount 0 a KO still leaves exactly two particles, so the amount scales
        // everything except the shock rings.
        SmashClient.config.effectsAmount = 0;
        event(EventPayload.KO, 0, -1, 0, 0, 0, 0, 0);
        assertEquals(2, particles().size(), "with no amount only the two shock rings stay");
    }

    @Test
    void aShotFliesUntilItsLifetimeEnds() {
        Map<?, ?> shots = (Map<?, ?>) Fight.fxField(SmashClient.match(), "shots");
        // The id packs 1 in its upper 16 bits and shot id 5 in the lower ones; no SHOT_END is ever
        // sent for it.
        event(EventPayload.SHOT, 0, 1, 1 << 16 | 5, 0, 1, 0.2F, 0);
        host.run(5);
        // After five ticks the shot is still in the map; the sixth tick removes it without any
        // server message.
        assertEquals(1, shots.size());
        host.run(1);
        assertEquals(0, shots.size(), "a shot whose end is never reported runs out");
    }

    @Test
    void shieldsAndTheBallAreDrawn() {
        host.frame(0);
        int bare = stage();
        play(true);
        assertTrue(stage() > bare, "the shield bubble");
        play(false);
        bare = stage();
        // A BALL event with other 1 turns the ball on, which the next frame must paint over the
        // bare stage.
        event(EventPayload.BALL, 0, 1, 100, -3, 2, 0, 0);
        host.frame(0);
        assertTrue(stage() > bare, "the ball");
    }
}
