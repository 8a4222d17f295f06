package es.selritec.cobblesmash.net;

/**
 * The platformer body a fighter moves with. Two layers: the gait (walk, double-tap
 * dash, run, and the skid after releasing a fast move) and the body integration
 * (velocity, jumps, gravity, launch decay, and the collision the caller injects).
 */
public final class FighterMotion {

    /** Ticks of reduced grip after releasing a dash or run on the ground. */
    public static final int SKID_TICKS = 8;
    /** The share of acceleration a skidding fighter keeps on the ground. */
    public static final double SKID_GRIP = 0.35;

    private FighterMotion() {}

    /** Per-fighter gait registers. */
    public static final class Gait {
        public int lastSide;
        /** The most recent fresh-key press and its age in ticks — ≤ params.dashWindowTicks() means a double-tap. */
        public int tapSide;
        /**
         * The counter starts at its cap of 100, so a first press is not a double-tap unless
         * dashWindowTicks is at least 100.
         */
        public int tapAge = 100;
        public int dash;
        public int dir;
        public boolean running;
        public int skid;

        public void copy(Gait o) {
            lastSide = o.lastSide;
            tapSide = o.tapSide;
            tapAge = o.tapAge;
            dash = o.dash;
            dir = o.dir;
            running = o.running;
            skid = o.skid;
        }

        public boolean fast() {
            return dash > 0 || running;
        }
    }

    /**
     * One tick of the gait state machine: a double-tap (or a fresh press during a dash)
     * starts a dash, a finished dash turns into a run, and releasing while fast on the
     * ground starts a skid. Without `steer` the target is zero; airborne it is
     * `side * speed`. Returns the target horizontal velocity this tick.
     */
    public static double gait(Gait g, int side, boolean grounded, boolean steer, double speed, Params params) {
        int lastSide = g.lastSide;
        // Fresh means a change to a nonzero side, which includes reversing directly from left to
        // right without a neutral tick.
        boolean fresh = side != 0 && side != lastSide;
        // This compares against the previous tap before the block below overwrites it.
        boolean dbl = fresh && side == g.tapSide && g.tapAge <= params.dashWindowTicks();
        if (fresh) {
            g.tapSide = side;
            g.tapAge = 0;
        } else if (g.tapAge < 100) {
            g.tapAge++;
        }
        g.lastSide = side;
        if (g.skid > 0) {
            g.skid--;
        }

        // Tap tracking and the skid countdown above still run when steering is off, so a
        // double-tap can span a planted tick.
        if (!steer) {
            g.dash = 0;
            g.running = false;
            return 0;
        }
        if (!grounded) {
            g.dash = 0;
            g.running = false;
            return side * speed;
        }
        if (side == 0) {
            // A skid needs a direction held on the previous tick while dashing or running.
            if (lastSide != 0 && g.fast()) {
                g.skid = SKID_TICKS;
            }
            g.running = false;
            if (g.dash > 0) {
                g.dash--;
            }
            return 0;
        }
        if (fresh && (dbl || g.dash > 0)) {
            // The dash always lasts at least one tick, even when dashTicks is 0.
            g.dash = Math.max(1, params.dashTicks());
            g.dir = side;
            g.running = false;
            g.skid = 0;
        } else if (g.dash > 0) {
            // The tick the dash runs out already returns run speed.
            if (--g.dash == 0) {
                g.running = true;
            }
        } else if (g.running && side != g.dir) {
            g.dir = side; // running pivot — only steer, no freeze
        }
        // Walk and dash speeds are ratios of runSpeed, and the fallback avoids dividing by zero.
        // Example: speed 0.4, walk 0.15, run 0.3 gives a walk target of 0.2.
        double base = params.runSpeed() > 0 ? params.runSpeed() : 1;
        if (g.dash > 0) {
            return side * speed * params.dashSpeed() / base;
        }
        if (g.running) {
            return side * speed;
        }
        return side * speed * params.walkSpeed() / base;
    }

    /** A fighter's body: gait registers, physics pose, jump machine, and movement factors. */
    public static final class State {
        public double u;
        public double y;
        public double vu;
        public double vy;
        /**
         * Launch velocity: it decays by launchDecay each step and is added on top of vu and vy.
         */
        public double lu;
        public double ly;
        public boolean grounded;
        public int facing = 1;

        public int jumpSquat;
        public boolean squatAttack;
        public int jumpBuffer;
        public boolean jumpWasHeld;
        public int airJumpsLeft;
        public int dropTicks;
        public int downHeld;
        public boolean passSoft;

        /** The fighter's run speed; the gait scales it for walking and dashing. */
        public double speed;

        /** Multipliers on air acceleration, jump, gravity and fall speed. */
        public double airFactor = 1;
        public double jumpFactor = 1;
        public double gravityFactor = 1;
        public double fallFactor = 1;

        /** True while the fighter is busy (e.g. attacking): ground steering and buffered jumps are cut. */
        public boolean busy;

        public final Gait gait = new Gait();

        /**
         * Every field must be listed here, or the copy silently keeps its old value.
         */
        public void copy(State o) {
            gait.copy(o.gait);
            u = o.u;
            y = o.y;
            vu = o.vu;
            vy = o.vy;
            lu = o.lu;
            ly = o.ly;
            grounded = o.grounded;
            facing = o.facing;
            jumpSquat = o.jumpSquat;
            squatAttack = o.squatAttack;
            jumpBuffer = o.jumpBuffer;
            jumpWasHeld = o.jumpWasHeld;
            airJumpsLeft = o.airJumpsLeft;
            dropTicks = o.dropTicks;
            downHeld = o.downHeld;
            passSoft = o.passSoft;
            speed = o.speed;
            airFactor = o.airFactor;
            jumpFactor = o.jumpFactor;
            gravityFactor = o.gravityFactor;
            fallFactor = o.fallFactor;
            busy = o.busy;
        }
    }

    /** One tick's keys. */
    public record Keys(int side, int forward, boolean jump, boolean jumpPressed, boolean attackPressed) {}

    /** Movement tuning. */
    public record Params(
            double dashStart,
            double groundAcceleration,
            double airAcceleration,
            double gravity,
            double maxFallSpeed,
            double fastFallSpeed,
            double jumpVelocity,
            double airJumpVelocity,
            int airJumps,
            int jumpSquatTicks,
            double shortHopVelocity,
            int jumpBufferTicks,
            boolean tapJump,
            int dropThroughHoldTicks,
            double launchDecay,
            double runSpeed,
            double walkSpeed,
            double dashSpeed,
            int dashTicks,
            int dashWindowTicks) {
    }

    /** Collision resolve injected into the step; returns (moved u, moved y, wall hit, ceiling hit, grounded). */
    public interface Collider {
        /**
         * The result needs at least five entries, and entries 2–4 are flags where any nonzero
         * value means true.
         */
        double[] move(State s, double du, double dy, boolean dropSoft);
    }

    /**
     * One tick of the fighter's platformer: gait steering, the jump buffer, jump squat
     * (short hop or full jump), air jumps, gravity and fast-fall, drop-through on soft
     * platforms, launch decay, and the collision resolve.
     */
    public static void step(State s, Keys k, Params params, Collider collider) {
        // A busy or squatting fighter on the ground is planted: no steering
        boolean acting = s.busy || s.jumpSquat > 0;
        boolean steering = !(acting && s.grounded);
        double target = gait(s.gait, k.side(), s.grounded, steering, s.speed, params);
        // Facing only changes from grounded input; in the air it keeps the last ground facing.
        if (target != 0 && s.grounded) s.facing = k.side();
        if (s.grounded && steering && target != 0) {
            // Reversing on the ground first kills the opposing speed, then the kick below starts
            // from zero.
            if (s.vu * target < 0) s.vu = 0;
            if (Math.abs(s.vu) < Math.abs(target) * params.dashStart()) {
                s.vu = target * params.dashStart();
            }
        }

        double accel = s.grounded ? params.groundAcceleration() : params.airAcceleration() * s.airFactor;
        // Planted: half grip. Airborne with no input: 0.4. Skidding on the ground: SKID_GRIP.
        if (!steering)       accel *= 0.5;
        else if (!s.grounded && target == 0) accel *= 0.4;
        else if (s.grounded && target == 0 && s.gait.skid > 0) accel *= SKID_GRIP;
        // Velocity moves toward the target by at most accel per tick.
        s.vu += clamp(target - s.vu, -accel, accel);

        boolean held = k.jump() || (params.tapJump() && k.forward() > 0);
        if ((held && !s.jumpWasHeld) || k.jumpPressed()) {
            // The +1 covers the decrement later in this same tick, leaving jumpBufferTicks further
            // ticks to use the buffer.
            s.jumpBuffer = params.jumpBufferTicks() + 1;
        }
        s.jumpWasHeld = held;
        if (s.jumpSquat > 0) {
            if (k.attackPressed()) s.squatAttack = true;
            if (!s.grounded) {
                // Leaving the ground mid-squat cancels the jump.
                s.jumpSquat = 0;
                s.squatAttack = false;
            } else if (--s.jumpSquat == 0) {
                // Releasing jump, or pressing attack, during the squat turns it into a short hop.
                boolean shortHop = !held || s.squatAttack;
                s.vy = (shortHop ? params.shortHopVelocity() : params.jumpVelocity()) * s.jumpFactor;
                s.grounded = false;
                s.jumpBuffer = 0;
                s.squatAttack = false;
            }
        }
        if (s.jumpBuffer > 0) {
            s.jumpBuffer--;
            // While acting, the buffer keeps counting down, so a jump pressed near the end of an
            // action still fires.
            if (!acting) {
                if (s.grounded) {
                    s.jumpBuffer = 0;
                    if (params.jumpSquatTicks() == 0) {
                        s.vy = params.jumpVelocity() * s.jumpFactor;
                        s.grounded = false;
                    } else {
                        s.jumpSquat = params.jumpSquatTicks();
                        s.squatAttack = k.attackPressed();
                    }
                } else if (s.airJumpsLeft > 0) {
                    s.vy = params.airJumpVelocity() * s.jumpFactor;
                    s.airJumpsLeft--;
                    s.jumpBuffer = 0;
                }
            }
        }

        s.vy -= params.gravity() * s.gravityFactor;
        boolean fastFall = k.forward() < 0 && !s.grounded && s.vy < 0;
        // Fast-fall applies gravity a second time, only while already falling.
        if (fastFall) s.vy -= params.gravity() * s.gravityFactor;
        double cap = (fastFall ? params.fastFallSpeed() : params.maxFallSpeed()) * s.fallFactor;
        if (s.vy < -cap) s.vy = -cap;

        if (s.grounded && !acting && k.forward() < 0) {
            // With dropThroughHoldTicks at 0 or 1, the drop starts on the first tick down is held.
            if (++s.downHeld >= params.dropThroughHoldTicks()) {
                // The decrement below runs this same tick, so soft platforms pass for 5 ticks.
                s.dropTicks = 6;
                s.downHeld = 0;
            }
        } else {
            s.downHeld = 0;
        }
        if (s.dropTicks > 0) s.dropTicks--;
        // Soft platforms are passed during a drop-through or while holding down in the air.
        s.passSoft = s.dropTicks > 0 || (!s.grounded && k.forward() < 0);

        // Launch speed shrinks by launchDecay while its direction is kept. Example: (3, 4) with
        // decay 1 becomes (2.4, 3.2).
        double lspeed = Math.sqrt(s.lu * s.lu + s.ly * s.ly);
        if (lspeed > 0) {
            double left = Math.max(0, lspeed - params.launchDecay());
            s.lu = s.lu * left / lspeed;
            s.ly = s.ly * left / lspeed;
        }
        double du = s.vu + s.lu;
        double dy = s.vy + s.ly;

        double[] r = collider.move(s, du, dy, s.passSoft);
        s.u += r[0];
        s.y += r[1];
        if (r[2] != 0) { // hit a wall — drop the gait velocity AND the launch carry now aimed into it
            s.vu = 0;
            s.lu = 0;
        }
        s.grounded = r[4] != 0;
        if (s.grounded) {
            // Landing clears only downward speed, so an upward launch is kept.
            if (s.vy < 0) s.vy = 0;
            if (s.ly < 0) s.ly = 0;
            // Air jumps refill on every grounded tick.
            s.airJumpsLeft = params.airJumps();
        } else if (r[3] != 0 && dy > 0) {
            s.vy = 0;
            s.ly = 0;
        }
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
