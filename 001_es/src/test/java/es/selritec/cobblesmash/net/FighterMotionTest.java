/*
 * Drives FighterMotion one tick at a time: first the gait helper on its own, then step() on a
 * State with the shared PARAMS and a collider. Each step reads Keys, updates the State in place
 * and asks the collider how much of the wanted move it allows. The collider's answer sets the new
 * position and the grounded flag, and decides which speeds are stopped. The expected numbers come
 * from PARAMS: gravity of 0.08 per tick, jump speeds of 0.62, 0.55 and 0.4, fall caps of 0.9 and
 * 1.4, and three squat ticks.
 */
package es.selritec.cobblesmash.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FighterMotionTest {

    /**
     * These are the same positional values the codec test uses, so the expected numbers below
     * shift whenever one of them changes.
     */
    static final FighterMotion.Params P = PayloadCodecTest.PARAMS;
    static final double E = 1e-9;

    /** A floor at y 0; everything above it is free. */
    static final FighterMotion.Collider FLOOR = (s, du, dy, soft) -> {
        // A collider returns five numbers: the allowed horizontal move, the allowed vertical move,
        // two stop flags and a grounded flag. This one clamps the fall at y 0 and grounds the
        // fighter once the wanted y reaches 0 or below. For example, from y 0.05 a wanted dy of
        // −0.58 moves only −0.05 and grounds.
        double moved = Math.max(0, s.y + dy) - s.y;
        return new double[]{du, moved, 0, 0, s.y + dy <= 0 ? 1 : 0};
    };

    /**
     * The arguments are the horizontal direction, the vertical direction (1 up, −1 down), jump
     * held, and jump pressed this tick; the fifth flag stays off.
     */
    static FighterMotion.Keys keys(int side, int forward, boolean jump, boolean jumpPressed) {
        return new FighterMotion.Keys(side, forward, jump, jumpPressed, false);
    }

    /**
     * Speed 0.3 equals the run speed in PARAMS, so a walk comes out at exactly the walk speed,
     * 0.15.
     */
    static FighterMotion.State grounded() {
        FighterMotion.State s = new FighterMotion.State();
        s.grounded = true;
        s.speed = 0.3;
        return s;
    }

    @Test
    void gaitWalksDashesOnADoubleTapRunsAndSkids() {
        FighterMotion.Gait g = new FighterMotion.Gait();
        // The arguments are the gait, the direction, grounded, a flag that allows movement, the
        // speed and the parameters. A first tap walks at 0.3 × 0.15 / 0.3 = 0.15.
        assertEquals(0.15, FighterMotion.gait(g, 1, true, true, 0.3, P), E);
        assertEquals(0, FighterMotion.gait(g, 0, true, true, 0.3, P), E);
        assertEquals(0, g.skid, "walking is not fast, so releasing does not skid");
        // A second tap inside the double-tap window starts a six-tick dash at the dash speed of
        // 0.4.
        assertEquals(0.4, FighterMotion.gait(g, 1, true, true, 0.3, P), E);
        assertEquals(6, g.dash);
        for (int i = 0; i < 5; i++) assertEquals(0.4, FighterMotion.gait(g, 1, true, true, 0.3, P), E);
        // The six dash ticks are the one above plus these five. On the seventh tick the counter
        // has run out, so the same tick already returns the run speed and sets running.
        assertEquals(0.3, FighterMotion.gait(g, 1, true, true, 0.3, P), E, "the tick the dash ends already runs");
        assertTrue(g.running);
        assertEquals(0.3, FighterMotion.gait(g, 1, true, true, 0.3, P), E);
        // Releasing from a run, unlike releasing from a walk, starts a skid of SKID_TICKS and
        // clears running.
        assertEquals(0, FighterMotion.gait(g, 0, true, true, 0.3, P), E);
        assertEquals(FighterMotion.SKID_TICKS, g.skid);
        assertFalse(g.running);
    }

    @Test
    void gaitOutsideTheGroundedSteer() {
        FighterMotion.Gait g = new FighterMotion.Gait();
        // In the air the full speed passes through in the held direction, with no walk or dash.
        assertEquals(-0.3, FighterMotion.gait(g, -1, false, true, 0.3, P), E, "airborne: full speed");
        g.running = true;
        // With the movement flag false the gait returns 0 and drops any run.
        assertEquals(0, FighterMotion.gait(g, -1, true, false, 0.3, P), E, "planted");
        assertFalse(g.running);
        FighterMotion.Gait slow = new FighterMotion.Gait();
        // The walk is speed × walk / run. A run speed of 0 makes the base 1, so the result is 0.4
        // × 0.2 = 0.08.
        assertEquals(0.08, FighterMotion.gait(slow, 1, true, true, 0.4,
                new FighterMotion.Params(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0, 0.2, 1, 1, 1)), E,
                "a zero run speed falls back to 1 as the walk ratio's base");
        FighterMotion.Gait late = new FighterMotion.Gait();
        FighterMotion.gait(late, 1, true, true, 0.3, P);
        for (int i = 0; i < 9; i++) FighterMotion.gait(late, 0, true, true, 0.3, P);
        // Nine idle ticks after a tap put the next tap outside the double-tap window, so it only
        // walks.
        assertEquals(0.15, FighterMotion.gait(late, 1, true, true, 0.3, P), E, "a tap after the window only walks");
    }

    @Test
    void jumpSquatEndsInAFullJumpOrAShortHop() {
        FighterMotion.State full = grounded();
        FighterMotion.State hop = grounded();
        // Pressing jump on the ground does not leave the ground; it starts a three-tick squat.
        FighterMotion.step(full, keys(0, 0, true, true), P, FLOOR);
        FighterMotion.step(hop, keys(0, 0, true, true), P, FLOOR);
        assertEquals(3, full.jumpSquat);
        for (int i = 0; i < 3; i++) {
            // Whether jump is still held when the squat ends picks the speed: 0.62 if held, 0.4 if
            // released. Gravity of 0.08 is already taken off on the launch tick, and y moves by
            // the new vy, to 0.54.
            FighterMotion.step(full, keys(0, 0, true, false), P, FLOOR);
            FighterMotion.step(hop, keys(0, 0, false, false), P, FLOOR);
        }
        assertFalse(full.grounded);
        assertEquals(0.62 - 0.08, full.vy, E);
        assertEquals(0.62 - 0.08, full.y, E);
        assertEquals(0.4 - 0.08, hop.vy, E);

        FighterMotion.State tapJump = grounded();
        FighterMotion.step(tapJump, keys(0, 1, false, false), P, FLOOR);
        // The boolean in PARAMS is true, so up (forward 1) with no jump button also starts the
        // squat.
        assertEquals(3, tapJump.jumpSquat, "with tapJump, up starts a jump");
    }

    @Test
    void airJumpsAndABufferedJumpOnLanding() {
        FighterMotion.State s = grounded();
        s.grounded = false;
        s.y = 5;
        s.airJumpsLeft = 1;
        // A press in the air uses an air jump at 0.55, minus gravity, with no squat.
        FighterMotion.step(s, keys(0, 0, true, true), P, FLOOR);
        assertEquals(0.55 - 0.08, s.vy, E);
        assertEquals(0, s.airJumpsLeft);

        FighterMotion.State falling = grounded();
        falling.grounded = false;
        falling.y = 0.05;
        falling.vy = -0.5;
        // vy −0.5 plus gravity wants −0.58, but FLOOR allows only −0.05 and grounds the fighter.
        // Landing resets the air jumps and zeroes vy, while the press stays in the jump buffer.
        FighterMotion.step(falling, keys(0, 0, false, true), P, FLOOR);
        assertTrue(falling.grounded, "landed with the press still buffered");
        assertEquals(P.airJumps(), falling.airJumpsLeft);
        assertEquals(0, falling.vy, E);
        // The buffered press starts a squat on the first grounded tick, with no new press needed.
        FighterMotion.step(falling, keys(0, 0, false, false), P, FLOOR);
        assertEquals(3, falling.jumpSquat);

        FighterMotion.State busy = grounded();
        busy.busy = true;
        // While the fighter is busy, a press does not start a squat; it is kept in the jump buffer
        // instead.
        FighterMotion.step(busy, keys(0, 0, true, true), P, FLOOR);
        assertEquals(0, busy.jumpSquat);
        assertEquals(P.jumpBufferTicks(), busy.jumpBuffer, "the buffer counts down while busy");
    }

    @Test
    void gravityFastFallAndTheirCaps() {
        FighterMotion.State s = grounded();
        s.grounded = false;
        s.y = 50;
        s.vy = 0.5;
        // A rising fighter gets gravity alone: 0.5 − 0.08 = 0.42. From rest, holding down adds a
        // further 0.08, giving −0.16.
        FighterMotion.step(s, keys(0, -1, false, false), P, FLOOR);
        assertEquals(0.42, s.vy, E, "fast fall waits for a falling fighter");
        s.vy = 0;
        FighterMotion.step(s, keys(0, -1, false, false), P, FLOOR);
        assertEquals(-0.16, s.vy, E);
        s.vy = -1.0;
        FighterMotion.step(s, keys(0, 0, false, false), P, FLOOR);
        // A plain fall is capped at 0.9, so −1.0 − 0.08 = −1.08 becomes −0.9. Holding down raises
        // the cap to 1.4: −0.9 − 0.16 = −1.06 stands, while −1.3 − 0.16 = −1.46 is cut to −1.4.
        assertEquals(-0.9, s.vy, E);
        FighterMotion.step(s, keys(0, -1, false, false), P, FLOOR);
        assertEquals(-1.06, s.vy, E);
        s.vy = -1.3;
        FighterMotion.step(s, keys(0, -1, false, false), P, FLOOR);
        assertEquals(-1.4, s.vy, E);
    }

    @Test
    void holdingDownOnTheGroundDropsThroughSoftPlatforms() {
        List<Boolean> soft = new ArrayList<>();
        FighterMotion.Collider watch = (s, du, dy, dropSoft) -> {
            soft.add(dropSoft);
            return FLOOR.move(s, du, dy, dropSoft);
        };
        FighterMotion.State s = grounded();
        // The first grounded tick holding down does not drop yet. The second tick asks the
        // collider to pass soft platforms and sets dropTicks to 5.
        FighterMotion.step(s, keys(0, -1, false, false), P, watch);
        FighterMotion.step(s, keys(0, -1, false, false), P, watch);
        assertEquals(List.of(false, true), soft);
        assertEquals(5, s.dropTicks);
        for (int i = 0; i < 5; i++) FighterMotion.step(s, keys(0, 0, false, false), P, watch);
        // After down is released, four more collider calls still pass soft platforms, and the
        // fifth step passes false again.
        assertEquals(List.of(false, true, true, true, true, true, false), soft);
    }

    @Test
    void launchDecaysAndTheColliderStopsIt() {
        FighterMotion.State s = grounded();
        s.grounded = false;
        s.y = 10;
        s.lu = 3;
        s.ly = 4;
        List<double[]> moves = new ArrayList<>();
        FighterMotion.step(s, keys(0, 0, false, false), P, (st, du, dy, soft) -> {
            moves.add(new double[]{du, dy});
            // The collider allows the whole move but raises both stop flags, which clears the
            // speed and the launch on both axes.
            return new double[]{du, dy, 1, 1, 0};
        });
        // The launch (3, 4) has length 5 and loses 0.05 of its length per tick. Each part is
        // therefore scaled by 4.95/5 before the move, and gravity's −0.08 is added to the vertical
        // part.
        assertEquals(3 * 4.95 / 5, moves.get(0)[0], E);
        assertEquals(4 * 4.95 / 5 - 0.08, moves.get(0)[1], E);
        assertEquals(List.of(0.0, 0.0, 0.0, 0.0), List.of(s.vu, s.lu, s.vy, s.ly), "a wall and a ceiling stop the move");

        FighterMotion.State up = grounded();
        up.ly = 1;
        up.vy = -1;
        // A landing reported by the collider zeroes the downward vy but keeps the upward launch,
        // which still decays from 1 to 0.95.
        FighterMotion.step(up, keys(0, 0, false, false), P, (st, du, dy, soft) -> new double[]{0, 0, 0, 0, 1});
        assertEquals(List.of(0.0, 1 - 0.05), List.of(up.vy, up.ly), "landing keeps an upward launch");
    }

    @Test
    void groundSteeringKicksAndTurns() {
        FighterMotion.State s = grounded();
        s.vu = -0.2;
        FighterMotion.step(s, keys(1, 0, false, false), P, FLOOR);
        // Pressing against vu −0.2 drops that opposing speed before accelerating, giving 0.15 ×
        // 0.6 + 0.06 from the walk speed and the first PARAMS value. Facing turns to the pressed
        // side.
        assertEquals(0.15 * 0.6 + 0.06, s.vu, E, "a reversal kills the opposing speed and kicks to dashStart");
        assertEquals(1, s.facing);
        s.gait.skid = 3;
        s.vu = 0.3;
        FighterMotion.step(s, keys(0, 0, false, false), P, FLOOR);
        // During a skid with no input, the speed falls by 0.08 scaled by SKID_GRIP.
        assertEquals(0.3 - 0.08 * FighterMotion.SKID_GRIP, s.vu, E);
    }
}
