/*
 * Checks where the client puts the main camera around a match, by reading its position, yaw and
 * pitch together with the renderer's last field of view and hand flag. All tests share one
 * NeoForge host started once. Before each test the config is reset and an inactive state ends any
 * match, so every test begins from the player's own view.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.selritec.cobblesmash.net.CinemaShots;
import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.StatePayload;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

class FightCameraTest {

    static Host host;
    static Camera camera;

    @BeforeAll
    static void start() {
        host = Fight.join("neoforge");
        camera = host.minecraft.gameRenderer.getMainCamera();
    }

    @BeforeEach
    void noMatch() {
        SmashClient.config = new SmashClient.ClientConfig();
        host.server.send(StatePayload.inactive());
        host.run(1);
    }

    static double[] pose() {
        Vec3 p = camera.getPosition();
        return new double[]{p.x, p.y, p.z, camera.getYRot(), camera.getXRot()};
    }

    static void play() {
        host.server.send(Fight.state(2, -1, 3600, Fight.fighter(0, host.fighter.getId(), "cobblemon:pikachu")));
        host.run(1);
        // Clearing shake right after the state arrives keeps later poses exactly comparable.
        SmashClient.match().shake = 0;
    }

    @Test
    void aLiveMatchIsFramedFromTheFrontWithTheFightLensAndNoHand() {
        double[] eyes = {0, 64 + 1.2 * 0.75 + 1.8 * 0.85, 0, 0, 0};
        // Before any match the camera is the player's own view at these coordinates, with a field
        // of view of 70 and the hand drawn.
        assertArrayEquals(eyes, pose(), 1e-4);
        assertEquals(70, host.minecraft.gameRenderer.lastFov);
        assertTrue(host.minecraft.gameRenderer.handDrawn);

        play();
        // The first framed frame is seeded at the stage's own depth: 10 blocks in front, at eye height.
        assertArrayEquals(new double[]{0, 65 + 1.62, 10, -180, 6}, pose(), 1e-4);
        // The fight lens narrows the field of view from 70 to 55 and hides the hand.
        assertEquals(55, host.minecraft.gameRenderer.lastFov, 1e-4);
        assertFalse(host.minecraft.gameRenderer.handDrawn);
        SmashClient.config.fov = 200;
        host.frame(0);
        // A configured fov of 200 comes out as 110 on the next frame, not 200.
        assertEquals(110, host.minecraft.gameRenderer.lastFov, 1e-4);
    }

    @Test
    void withoutTheDynamicCameraOnlyTheShakeMovesTheOwnView() {
        SmashClient.config.dynamicCamera = false;
        play();
        host.frame(0);
        double[] own = pose();
        // With dynamicCamera off, the view keeps z 0 instead of moving in front of the stage and
        // the fov stays 70, yet the hand is still hidden.
        assertEquals(0, own[2], 1e-9);
        assertEquals(70, host.minecraft.gameRenderer.lastFov);
        assertFalse(host.minecraft.gameRenderer.handDrawn);
        SmashClient.match().shake = 2;
        host.frame(0);
        // A shake of 2 shifts x on the next frame but leaves yaw unchanged.
        assertNotEquals(own[0], pose()[0]);
        assertEquals(own[3], pose()[3]);
    }

    @Test
    void aFinalCinemaPlaysItsShot() {
        play();
        host.server.send(new EventPayload(EventPayload.FINAL_CINEMA, 0, 60, CinemaShots.PIKACHU, 2, 1, 0, 0));
        Fight.deliver(host);
        host.frame(0);
        // The expected pose comes from CinemaShots.pose with the event's shot id and values, so
        // the camera must follow that shot to within 1e-3.
        double[] shot = CinemaShots.pose(CinemaShots.PIKACHU, 0, 0, 0, 2, 1, 1, 0, 64, 0, 1, 0);
        assertArrayEquals(new double[]{shot[0], shot[1], shot[2], shot[3], shot[4]}, pose(), 1e-3);
    }
}
