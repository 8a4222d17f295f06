/*
 * Checks how fighter entities respond on the client to server moves and walk animation during a
 * match, and that the player stays mounted. play sends physics parameters and a two-seat state,
 * then an acknowledged motion with predict set for the own fighter. After play, the own fighter is
 * predicted while the rival follows server moves.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.StatePayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FighterEntityTest extends TwoFighters {

    @AfterEach
    void release() {
        // Releasing every key keeps the held sneak key from carrying into the next test.
        InputConstants.releaseAll();
    }

    static void play() {
        host.server.send(new PhysicsPayload(Fight.PARAMS, List.of()));
        host.server.send(Fight.state(2, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu"),
                Fight.fighter(1, rival.getId(), "cobblemon:eevee")));
        host.run(1);
        // Acknowledges the predictor's current seq at the fighter's present x, so prediction takes
        // over without moving it.
        host.server.send(Fight.motion(host.fighter, MotionPredictor.seq(), true, host.fighter.getX(), 0));
        host.run(1);
    }

    @Test
    void predictedFightersIgnoreTheServersGlideAndOthersGlideFaster() {
        play();
        double x = host.fighter.getX();
        host.server.moveEntity(host.fighter, x + 5, 64, 0, 0);
        // A server move gives the predicted own fighter no interpolation steps, so two ticks later
        // its x has not changed.
        assertEquals(0, host.fighter.lerpSteps());
        host.server.moveEntity(rival, 5, 64, 0, 0);
        // The rival gets 2 steps, the fighterSmoothing value the test restores at its end, while a
        // bystander outside the match gets 3.
        assertEquals(2, rival.lerpSteps(), "capped by the fighter smoothing setting");
        LivingEntity bystander = Fight.rival(host, -5);
        host.server.moveEntity(bystander, -7, 64, 0, 0);
        assertEquals(3, bystander.lerpSteps());
        host.run(2);
        assertEquals(x, host.fighter.getX(), 1e-9);
        assertEquals(5, rival.getX(), 1e-9);
        SmashClient.config.fighterSmoothing = 0;
        host.server.moveEntity(rival, 3, 64, 0, 0);
        assertEquals(1, rival.lerpSteps(), "smoothing below 1 still takes one step");
        SmashClient.config.fighterSmoothing = 2;
    }

    @Test
    void predictedFightersStrideOnlyWithThePredictor() {
        play();
        host.fighter.walkSpeed = 0.5F;
        host.run(1);
        // Whatever walkSpeed is set between ticks, one tick puts it back to 0.3, for the own
        // fighter and the rival alike.
        assertEquals(0.3F, host.fighter.walkSpeed, 1e-6, "one stride step per tick, from the predictor");
        rival.walkSpeed = 0.5F;
        host.run(1);
        assertEquals(0.3F, rival.walkSpeed, 1e-6);
    }

    @Test
    void thePlayerStaysSeatedWhileTheMatchHudIsUp() {
        play();
        host.hold(host.minecraft.options.keyShift, true);
        host.run(3);
        assertTrue(host.minecraft.player.isPassenger());
        host.server.send(StatePayload.inactive());
        host.run(1);
        // Sneak held for three ticks keeps the player mounted while the match is up; once an
        // inactive state ends it, the same key dismounts.
        assertFalse(host.minecraft.player.isPassenger(), "without a match the sneak key dismounts");
        host.hold(host.minecraft.options.keyShift, false);
        // Remounting the player on the fighter lets the following tests find it seated again.
        host.minecraft.player.startRiding(host.fighter);
    }
}
