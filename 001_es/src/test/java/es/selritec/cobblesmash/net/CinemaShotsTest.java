/*
 * Checks the camera tracks of CinemaShots: each kind's length in ticks, the fallback for unknown
 * kinds, the pose on the first tick, mirroring by facing, easing between keyframes, and holding
 * the pose outside the track's time range. A pose is eight numbers, and the assertions show
 * entries 0 to 2 as the camera position and entries 5 to 7 as the framed point.
 */
package es.selritec.cobblesmash.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class CinemaShotsTest {

    /**
     * Fixes every argument except kind, time and facing, which puts the user at x 1 and the anchor
     * at x 5, with the framed point at y 64.8.
     */
    static double[] pose(int kind, double t, int facing) {
        return CinemaShots.pose(kind, t, 1, 0, 5, 0, facing, 0, 64, 0, 1, 0);
    }

    static double distance(double[] p) {
        return Math.sqrt(Math.pow(p[0] - p[5], 2) + Math.pow(p[1] - p[6], 2) + Math.pow(p[2] - p[7], 2));
    }

    @Test
    void eachTrackHasItsLengthAndUnknownKindsFallBack() {
        assertEquals(List.of(50, 60, 70, 60, 60, 64, 60, 64), IntStream.range(0, 8).map(CinemaShots::length).boxed().toList());
        assertEquals(50, CinemaShots.length(-1));
        assertEquals(50, CinemaShots.length(8));
        assertArrayEquals(pose(CinemaShots.GENERIC, 12, 1), pose(99, 12, 1));
    }

    @Test
    void theFirstShotFramesTheUser() {
        double[] p = pose(CinemaShots.GENERIC, 0, 1);
        double orbit = Math.toRadians(35), pitch = Math.toRadians(5);
        assertArrayEquals(new double[]{1 - Math.sin(orbit) * Math.cos(pitch) * 3.2, 64.8 + Math.sin(pitch) * 3.2,
                Math.cos(orbit) * Math.cos(pitch) * 3.2, -145, 5, 1, 64.8, 0}, p, 1e-9);
        double[] mirrored = pose(CinemaShots.GENERIC, 0, -1);
        assertEquals(145, mirrored[3], 1e-9);
        assertEquals(1 + Math.sin(orbit) * Math.cos(pitch) * 3.2, mirrored[0], 1e-9);
    }

    @Test
    void shotsEaseBetweenKeyframesAndHoldPastTheEnd() {
        // The expected distances fit a smoothstep ease, 3x²−2x³, from distance 3.2 to 4.5. At t
        // 4.5, a quarter of the way, it gives 0.15625 of the 1.3 gap, and at t 9, halfway, it
        // gives the midpoint.
        assertEquals(3.2 + 1.3 * 0.15625, distance(pose(CinemaShots.GENERIC, 4.5, 1)), 1e-9);
        assertEquals((3.2 + 4.5) / 2, distance(pose(CinemaShots.GENERIC, 9, 1)), 1e-9);
        double[] end = pose(CinemaShots.GENERIC, 500, 1);
        assertArrayEquals(pose(CinemaShots.GENERIC, 50, 1), end, 1e-9);
        assertEquals(5, end[5], 1e-9, "the last shot frames the anchor");
        assertArrayEquals(pose(CinemaShots.GENERIC, 0, 1), pose(CinemaShots.GENERIC, -10, 1), 1e-9);
    }
}
