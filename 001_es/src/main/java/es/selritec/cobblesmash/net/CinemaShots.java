package es.selritec.cobblesmash.net;

/**
 * Hand-authored camera keyframe tracks for the final-move cinematics, one track per
 * kind. The pose is a pure function of the move's inputs, so every side that runs it
 * gets the same camera.
 */
public final class CinemaShots {
    public static final int GENERIC = 0;
    public static final int PIKACHU = 1;
    public static final int CHARIZARD = 2;
    public static final int BLASTOISE = 3;
    public static final int VENUSAUR = 4;
    public static final int LUCARIO = 5;
    public static final int GENGAR = 6;
    public static final int SNORLAX = 7;

    /** One keyframe: the tick it occurs at, whether the focus follows the user or the
     * anchor, the focus offset (du along the fight line, dy up), and the camera's
     * distance, orbit and pitch in degrees. */
    public record Shot(int at, boolean onUser, double du, double dy, double dist, double orbit, double pitch) {
    }

    /**
     * Each track needs at least two shots in ascending `at` order, because pose() brackets by
     * scanning forward and length() reads the last shot as the end.
     */
    private static final Shot[][] SHOTS = {
        // GENERIC
        new Shot[]{ new Shot(0, true, 0, 0.8, 3.2, 35, 5), new Shot(18, true, 0, 1.2, 4.5, -25, -10),
            new Shot(30, false, 0, 1.2, 9, 10, 10), new Shot(50, false, 0, 1.2, 9, 0, 10) },
        // PIKACHU
        new Shot[]{ new Shot(0, true, 0, 0.6, 3.2, 35, 5), new Shot(14, true, 0, 0.4, 5.5, -20, -32),
            new Shot(38, false, 0, 4.0, 11, 12, 6), new Shot(50, false, 0, 1.0, 7.5, 0, 10),
            new Shot(60, false, 0, 1.0, 9, 0, 10) },
        // CHARIZARD
        new Shot[]{ new Shot(0, true, 0.4, 0.8, 3.5, 40, 0), new Shot(22, true, 0, 0.5, 6.5, -30, -35),
            new Shot(44, true, 0, 0.5, 8, 60, 20), new Shot(58, false, 0, 1.0, 9, 10, 25),
            new Shot(70, false, 0, 1.0, 10, 0, 12) },
        // BLASTOISE
        new Shot[]{ new Shot(0, true, 0, 0.9, 3, -35, 5), new Shot(12, false, 0, 2.5, 6.5, 25, 0),
            new Shot(38, true, 1.5, 1.2, 7, -55, 8), new Shot(52, false, 0, 2, 9, 0, 10),
            new Shot(60, false, 0, 2, 10, 0, 10) },
        // VENUSAUR
        new Shot[]{ new Shot(0, true, 0, 1, 4, 30, 10), new Shot(20, false, 0, 1, 9, -15, 28),
            new Shot(40, true, 0, 1.6, 3.5, 0, -10), new Shot(50, false, 0, 1.2, 8, 10, 12),
            new Shot(60, false, 0, 1.2, 10, 0, 12) },
        // LUCARIO
        new Shot[]{ new Shot(0, true, 0, 1.0, 2.6, 25, 0), new Shot(14, true, -0.4, 1.0, 3.6, -70, 5),
            new Shot(28, true, -0.6, 1.0, 5.0, -150, 5), new Shot(44, false, -2.0, 1.2, 10, 20, 8),
            new Shot(64, false, 0, 1.2, 11, 0, 10) },
        // GENGAR
        new Shot[]{ new Shot(0, false, 0, 0.5, 4.5, 20, 18), new Shot(20, false, 0, -0.5, 3, -30, 40),
            new Shot(40, true, 0, 0.8, 2.8, 0, 0), new Shot(50, false, 0, 1.0, 8, 0, 10),
            new Shot(60, false, 0, 1.0, 9, 0, 10) },
        // SNORLAX
        new Shot[]{ new Shot(0, true, 1, 1, 6, 70, 5), new Shot(18, false, 0, 1, 5, -20, -35),
            new Shot(38, false, 0, 4, 9, 15, 25), new Shot(48, false, 0, 1, 7, 0, 10),
            new Shot(64, false, 0, 1, 9, 0, 10) }
    };

    private CinemaShots() {}

    /** The move's keyframe track length, in ticks (its last shot). */
    public static int length(int kind) {
        Shot[] s = SHOTS[valid(kind)];
        return s[s.length - 1].at();
    }

    private static int valid(int kind) {
        // An out-of-range kind falls back to the GENERIC track instead of throwing.
        return kind < 0 || kind >= SHOTS.length ? GENERIC : kind;
    }

    /**
     * The camera pose `t` ticks into the move, eased between the two bracketing
     * keyframes. Returns (camera x,y,z, yaw°, pitch°, focus x,y,z). Positions along the
     * fight line (userU, anchorU) map into the world through the center point and the
     * right vector.
     */
    public static double[] pose(int kind, double t, double userU, double userY, double anchorU, double anchorY,
            int facing, double centerX, double floorY, double centerZ, double rightX, double rightZ) {
        Shot[] s = SHOTS[valid(kind)];
        int i = 0;
        // The scan stops at the second-last shot, so t past the final keyframe stays in the last
        // segment with k clamped to 1, and t below 0 clamps to k = 0.
        while (i < s.length - 2 && t >= s[i + 1].at()) {
            i++;
        }
        Shot a = s[i];
        Shot b = s[i + 1];
        // Two shots at the same tick would divide by zero, so k = 1 jumps straight to the later
        // shot.
        double k = b.at() == a.at() ? 1
                : Math.max(0, Math.min(1, (t - a.at()) / (b.at() - a.at())));
        // Ends and midpoint are unchanged, but the rest bends: k = 0.25 becomes 0.0625 × 2.5 =
        // 0.15625.
        k = k * k * (3 - 2 * k); // smoothstep: the camera eases out of one beat and into the next
        double focusU = lerp(k, focusU(a, userU, anchorU, facing), focusU(b, userU, anchorU, facing));
        double refY = lerp(k, focusY(a, userY, anchorY), focusY(b, userY, anchorY));
        double dist = lerp(k, a.dist(), b.dist());
        // Mirror the orbit when facing left so the framing looks the same from either side of the
        // stage.
        double orbit = Math.toRadians(lerp(k, a.orbit(), b.orbit()) * (facing < 0 ? -1 : 1));
        double pitch = Math.toRadians(lerp(k, a.pitch(), b.pitch()));
        double fx = centerX + rightX * focusU;
        double fy = floorY + refY;
        double fz = centerZ + rightZ * focusU;
        // View direction: the depth axis (perpendicular to the fight line) turned by the orbit
        double depthX = rightZ;
        double depthZ = -rightX;
        double dx = depthX * Math.cos(orbit) + rightX * Math.sin(orbit);
        double dz = depthZ * Math.cos(orbit) + rightZ * Math.sin(orbit);
        // The camera sits dist back from the focus along the view direction and rises by
        // sin(pitch), so a positive pitch looks down onto the focus.
        double cx = fx - dx * Math.cos(pitch) * dist;
        double cy = fy + Math.sin(pitch) * dist;
        double cz = fz - dz * Math.cos(pitch) * dist;
        // Yaw follows Minecraft's convention: a view direction of (0, +z) gives yaw 0.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        return new double[]{cx, cy, cz, yaw, Math.toDegrees(pitch), fx, fy, fz};
    }

    private static double focusU(Shot shot, double userU, double anchorU, int facing) {
        // The along-line offset flips with facing, like the orbit, so "in front of" stays in
        // front.
        return (shot.onUser() ? userU : anchorU) + shot.du() * (facing < 0 ? -1 : 1);
    }

    private static double focusY(Shot shot, double userY, double anchorY) {
        return (shot.onUser() ? userY : anchorY) + shot.dy();
    }

    private static double lerp(double k, double a, double b) {
        return a + (b - a) * k;
    }
}
