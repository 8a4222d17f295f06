/*
 * Holds the client's copy of a match and turns it into display state. Incoming state packets go
 * through accept(StatePayload), which compares them with the previous state and the last seen
 * phase, countdown and stocks to raise banners and per-seat panel changes. Event packets go
 * through accept(EventPayload), which sets shake, flash, ball and cinematic fields, appends sparks
 * and slashes, and forwards projectile and effect data to the Fx layer. tick() then ages and
 * decays everything once per client tick. onStage() and fighter() read the latest state to place
 * effects on the stage.
 */
package es.selritec.cobblesmash.client;

import es.selritec.cobblesmash.net.Effects;
import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The whole of a match as the client sees it. The server's state and events
 * arrive as packets; everything in here is derived from them, and most of it
 * is cosmetic.
 */
public final class ClientMatch {

    /**
     * Phase values compared against StatePayload.phase().
     */
    public static final int WAITING = 0;
    public static final int STARTING = 1;
    public static final int PLAYING = 2;
    public static final int ENDING = 3;

    public StatePayload state;

    /**
     * Per-seat HUD state, indexed by seat; accept() and tick() update it and the HUD reads it.
     */
    public static final class Panel {
        /** Displayed percent; eased towards the real value. */
        public float shownPercent;
        /**
         * Latest real percent from the server; tick() eases shownPercent towards it.
         */
        public float lastPercent;
        /**
         * Stock count from the last state; -1 until the first state, so that first state never
         * counts as a lost stock.
         */
        public int lastStocks = -1;
        /** > 0 ticks of hit shake on this panel. */
        public float shake;
        public float shakeStrength;
        /** Ticks since a stock was lost, counting up 0->16; -1 when idle. */
        public int stockLost = -1;
        /** Running hit combo of this seat. */
        public int combo;
        /**
         * Ticks since the last COMBO event for this seat; starting at 1000 means no combo has just
         * landed.
         */
        public int comboAge = 1000;
        public float comboDamage;
        public boolean charging;
    }

    /**
     * Four seats (0..3); every lookup checks the seat against panels.length and skips seats
     * outside this range.
     */
    public final Panel[] panels = {new Panel(), new Panel(), new Panel(), new Panel()};

    // ---- Effects ----

    public static final class Spark {
        public final double x, y, z;
        public final float size;
        public final int color;
        public final int life;
        public int age;

        Spark(double x, double y, double z, float size, int color, int life) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.color = color;
            this.life = life;
        }
    }

    public final List<Spark> sparks = new ArrayList<>();

    /**
     * The projectile/effect layer: flying shots, attack afterimages, bursts.
     * Everything here is cosmetic and built from events.
     */
    public final Fx fx = new Fx();

    /**
     * A world-space afterimage of an attack swing; heavy swings last 6 ticks, others 4.
     */
    public static final class Slash {
        public final double x, y, z;
        public final float size;
        public final int shape;
        public final boolean right, heavy;
        public final int color;
        public final int life;
        public int age;

        Slash(double x, double y, double z, float size, int shape, boolean right, boolean heavy, int color) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.size = size;
            this.shape = shape;
            this.right = right;
            this.heavy = heavy;
            this.color = color;
            this.life = heavy ? 6 : 4;
        }
    }

    public final List<Slash> slashes = new ArrayList<>();

    // ---- Screen state ----

    public String banner;
    public BannerStyle bannerStyle = BannerStyle.COUNT;
    public int bannerAge;
    public int bannerLife;
    public String bannerSub;
    public int bannerSubColor = 0xFFFFFF;

    public float shake;
    public float flash;
    public int flashColor = 0xFFFFFF;
    public int age;

    // ---- The ball ----

    public boolean ball;
    /** Stage position: right of centre / above floor. */
    public float ballU, ballY;
    /** Velocity per tick. */
    public float ballDu, ballDy;
    /** 0..1 remaining. */
    public float ballHealth = 1f;
    public int ballAge;
    /** Hit flash, set to 1 on a hit and decaying each tick. */
    public float ballHitFlash;

    // ---- Final Smash cinematic ----

    /** Seat whose Final Smash cinematic is playing, else -1. */
    public int cinematicSeat = -1;
    public int cinematicAge;
    public int cinematicLife;

    // ---- Smash effect ----

    /** Seat whose smash effect is playing, else -1. */
    public int cinemaSeat = -1;
    public int cinemaKind;
    public int cinemaAge;
    public int cinemaLife;
    public float cinemaU, cinemaY;

    public enum BannerStyle { COUNT, GO, FINISH, FINAL_SECONDS }

    /**
     * Last values seen by accept(StatePayload), used to fire each banner only once per change.
     */
    private int lastPhase = -1;
    private int lastCount = -1;
    private int lastFinal = -1;

    /** Server state in. Everything that is news is detected by comparison. */
    void accept(StatePayload next) {
        StatePayload previous = state;
        state = next;

        for (StatePayload.FighterView v : next.fighters()) {
            if (v.seat() < 0 || v.seat() >= panels.length) {
                continue;
            }
            Panel p = panels[v.seat()];
            // Fewer stocks than last time means a KO happened: start the 16-tick stock-lost
            // animation.
            if (p.lastStocks >= 0 && v.stocks() < p.lastStocks) {
                p.stockLost = 0;
                p.shownPercent = 0; // a lost stock resets the shown percent
            }
            // On the first state there is nothing to ease from, so the shown percent jumps
            // straight to the real value.
            if (previous == null) {
                p.shownPercent = v.percent();
            }
            p.lastStocks = v.stocks();
            p.lastPercent = v.percent();
        }

        int phase = next.phase();
        if (phase == STARTING) {
            // Ceiling division of countdown ticks into whole seconds: 41 ticks gives 3, 40 gives
            // 2, 1 gives 1 and 0 gives 0, and 0 raises no banner.
            int count = (next.countdown() + 19) / 20;
            if (count != lastCount && count > 0) {
                show(String.valueOf(count), BannerStyle.COUNT, 20);
            }
            lastCount = count;
        }
        // Phase-change banners: GO only on a STARTING-to-PLAYING step, and a finish banner on
        // entering ENDING.
        if (phase != lastPhase) {
            if (phase == PLAYING && lastPhase == STARTING) {
                show(SmashHud.word("cobblesmash.hud.go"), BannerStyle.GO, 26);
            } else if (phase == ENDING) {
                show(SmashHud.word(next.timeUp() ? "cobblesmash.hud.time" : "cobblesmash.hud.game"),
                    BannerStyle.FINISH, 200);
                bannerSub = null;
                for (StatePayload.FighterView v : next.fighters()) {
                    // The subtitle names the fighter whose seat matches winnerSeat; if none
                    // matches, it falls back to the draw text below.
                    if (v.seat() == next.winnerSeat()) {
                        bannerSub = SmashHud.word("cobblesmash.hud.wins", v.name());
                        bannerSubColor = SmashHud.playerColor(v.seat());
                    }
                }
                if (bannerSub == null) {
                    bannerSub = SmashHud.word("cobblesmash.hud.draw");
                    bannerSubColor = 0xFFFFFF;
                }
                shake = Math.max(shake, 1.6f);
            }
            if (phase != ENDING) {
                bannerSub = null;
            }
            lastPhase = phase;
            // Keeps the countdown memory only while entering STARTING; any other phase clears it,
            // so the next countdown shows its first number again.
            lastCount = phase == STARTING ? lastCount : -1;
        }

        if (phase == PLAYING && next.timeTicks() > 0) {
            // Remaining match time in whole seconds, rounded up as for the countdown. From 5 down
            // to 1, each new value shows a final-seconds banner once.
            int seconds = (next.timeTicks() + 19) / 20;
            if (seconds <= 5 && seconds != lastFinal) {
                show(String.valueOf(seconds), BannerStyle.FINAL_SECONDS, 18);
            }
            lastFinal = seconds;
        } else {
            lastFinal = -1;
        }
    }

    /** Server events in. */
    void accept(EventPayload e) {
        // Panel of the event's seat, or null when the seat is outside 0..3.
        Panel attacker = e.seat() >= 0 && e.seat() < panels.length ? panels[e.seat()] : null;
        switch (e.kind()) {
            case EventPayload.HIT -> {
                // x = speed, y = damage, other = attacker.
                float swingAt = e.x();
                float damage = e.y();
                StatePayload.FighterView victim = fighter(e.seat());
                float[] where = victim == null ? null : onStage(victim.entityId());
                // id < 0 marks a blocked attack: a spark at the shield and
                // almost no feedback.
                if (e.id() < 0) {
                    if (where != null) {
                        fx.blocked(where[0], where[1], SmashHud.playerColor(e.seat()));
                    }
                    shake = Math.max(shake, 0.3f);
                    return;
                }
                // Impact afterimage where the attack landed.
                if (where != null) {
                    fx.hit(e.id(), where[0], where[1], damage, swingAt);
                }
                // Heavy hit: damage of at least 12 or swing speed above 0.9.
                boolean heavy = damage >= 12 || swingAt > 0.9f;
                if (attacker != null) {
                    // Panel shake grows with damage and is capped at 7. For damage 10 it is 1.5 +
                    // 3.5 = 5.0, and damage from about 16 up reaches the cap.
                    attacker.shakeStrength = Math.min(7f, 1.5f + damage * 0.35f);
                    attacker.shake = 8;
                }
                // Screen shake scales with the attacker's running combo.
                Panel combo = e.other() >= 0 && e.other() < panels.length ? panels[e.other()] : null;
                // Unless a COMBO event has set comboAge to 0 in this same tick, the count falls
                // back to 1, so only a fresh combo raises the shake.
                if (combo != null && combo.comboAge > 0) {
                    combo.combo = 1;
                }
                int comboHits = combo == null ? 1 : combo.combo;
                // Example: swing 1.0, damage 10, combo 3 gives 0.25 + 0.7*1.4 + 0.5 + 2*0.12 =
                // 1.97. Swing speed under 0.3 adds nothing, combo adds at most 5*0.12, and the
                // total is capped at 2.8.
                float screenShake = 0.25f + Math.max(0, swingAt - 0.3f) * 1.4f + damage * 0.05f
                    + Math.min(comboHits - 1, 5) * 0.12f;
                shake = Math.max(shake, Math.min(2.8f, screenShake));
                StatePayload.FighterView v = fighter(e.seat());
                if (v != null) {
                    double[] at = SmashCamera.entityCenter(v.entityId());
                    if (at != null) {
                        // Spark size, capped at 2.0; damage 10 with swing 1.0 gives 0.9 + 0.5 +
                        // 0.4 = 1.8. A white core lasting 4 ticks is layered with a smaller
                        // coloured spark lasting 7.
                        float size = Math.min(2.0f, 0.9f + damage * 0.05f + swingAt * 0.4f);
                        sparks.add(new Spark(at[0], at[1], at[2], size, 0xFFFFFF, 4));
                        sparks.add(new Spark(at[0], at[1], at[2], size * 0.7f,
                            swingAt > 0.9f ? 0xFF5A3C : 0xFFD23C, 7));
                    }
                }
                // Only the fastest swings add a red screen flash.
                if (swingAt > 1.0f) {
                    flash = Math.max(flash, 0.22f);
                    flashColor = 0xFF3A2A;
                }
            }
            case EventPayload.KO -> {
                if (state != null) {
                    // Clamp the knockout burst into the stage bounds.
                    fx.knockOut(
                        Math.max(-state.left(), Math.min(state.right(), e.x())),
                        Math.max(-state.down(), Math.min(state.up(), e.y())),
                        SmashHud.playerColor(e.seat()));
                }
                shake = Math.max(shake, 3.2f);
                flash = 0.55f;
                flashColor = 0xFFFFFF;
                if (state != null) {
                    // Stage coordinate to world: centre plus x along the stage's right axis, with
                    // height taken from the floor.
                    double x = state.centerX() + state.rightX() * e.x();
                    double z = state.centerZ() + state.rightZ() * e.x();
                    sparks.add(new Spark(x, state.floorY() + e.y(), z, 5.5f,
                        SmashHud.playerColor(e.seat()), 14));
                }
            }
            case EventPayload.SHIELD_BREAK -> {
                shake = Math.max(shake, 1.4f);
                if (attacker != null) {
                    attacker.shakeStrength = 5;
                    attacker.shake = 10;
                }
            }
            case EventPayload.SWING -> {
                // All the attack's appearance rides in the packet: the client
                // only turns it into geometry.
                if (state != null) {
                    int look = e.other();
                    double x = state.centerX() + state.rightX() * e.x();
                    double z = state.centerZ() + state.rightZ() * e.x();
                    // The look bits pack the swing's appearance: bit 0 facing right, bits 1-2 the
                    // shape, bit 3 heavy. For look 13 (binary 1101) that is right, shape 2, heavy.
                    // Size is at least 1.6.
                    boolean heavy = (look & 8) != 0;
                    slashes.add(new Slash(x, state.floorY() + e.y(), z,
                        Math.max(1.6f, e.z()), (look >> 1) & 0x3, (look & 1) != 0,
                        heavy, SmashHud.playerColor(e.seat())));
                    fx.swing(e.id(), e.x(), e.y(), Math.max(1.6f, e.z()),
                        (look >> 1) & 0x3, (look & 1) != 0, heavy);
                    if (heavy) {
                        shake = Math.max(shake, 0.35f);
                    }
                }
            }
            // Shot events go straight to the effect layer, keyed by e.id().
            case EventPayload.SHOT -> fx.shot(e.id(), e.other(), e.x(), e.y(), e.z(), e.w());
            case EventPayload.SHOT_END -> fx.shotEnded(e.id(), e.other() == 1, e.x(), e.y());
            case EventPayload.SHOT_MOVE -> fx.shotMoved(e.id(), e.x(), e.y(), e.z(), e.w());
            case EventPayload.FX -> {
                // The server named the geometry; this is only its drawing.
                fx.effect(e.other(), e.x(), e.y(), e.z(), e.w());
                int shape = Effects.shape(e.other());
                // Only large effects (z at least 2.4) shaped as bursts or columns shake the screen.
                if (e.z() >= 2.4f && (shape == Effects.BURST || shape == Effects.COLUMN)) {
                    shake = Math.max(shake, 0.45f);
                }
            }
            case EventPayload.BOOST -> {
                StatePayload.FighterView v = fighter(e.seat());
                float[] where = v == null ? null : onStage(v.entityId());
                if (where != null) {
                    fx.boost(e.id(), where[0], where[1]);
                }
            }
            case EventPayload.COMBO -> {
                // A hit combo just landed: the panel keeps the running count.
                Panel combo = e.other() >= 0 && e.other() < panels.length ? panels[e.other()] : null;
                if (combo != null) {
                    combo.combo = e.id();
                    combo.comboDamage = e.y();
                    combo.comboAge = 0;
                }
            }
            case EventPayload.BALL -> {
                // other 0 removes the ball; any other value places or updates it, and 2 also marks
                // a hit on it.
                if (e.other() == 0) {
                    // The ball is gone; burst where it was at (x, y).
                    if (ball && e.seat() >= 0 && state != null) {
                        double x = state.centerX() + state.rightX() * e.x();
                        double z = state.centerZ() + state.rightZ() * e.x();
                        sparks.add(new Spark(x, state.floorY() + e.y(), z, 6.0f, 0xFFD23F, 16));
                        flash = 0.45f;
                        flashColor = 0xFFF6C2;
                        shake = Math.max(shake, 2.2f);
                    }
                    ball = false;
                    break;
                }
                // ballAge restarts only when the ball first appears, not on each position update.
                if (!ball) {
                    ballAge = 0;
                }
                ball = true;
                ballU = e.x();
                ballY = e.y();
                ballDu = e.z();
                ballDy = e.w();
                // Health arrives as a whole percent in id, for example 75 becoming 0.75.
                ballHealth = e.id() / 100f;
                if (e.other() == 2) {
                    ballHitFlash = 1.0f;
                    shake = Math.max(shake, 0.8f);
                }
            }
            case EventPayload.FINAL_READY -> {
                // other == 1 shakes the seat's panel.
                if (e.other() == 1 && e.seat() >= 0 && e.seat() < panels.length) {
                    panels[e.seat()].shake = 8;
                    panels[e.seat()].shakeStrength = 3;
                }
            }
            case EventPayload.FINAL -> {
                cinematicSeat = e.seat();
                cinematicAge = 0;
                // The cinematic lasts at least 14 ticks and its banner at least 30, both stretched
                // by e.other().
                cinematicLife = Math.max(14, e.other() + 6);
                flash = 0.9f;
                flashColor = 0xFFFFFF;
                shake = Math.max(shake, 2.5f);
                show(Component.translatable("cobblesmash.hud.final_smash").getString(),
                    BannerStyle.FINISH, Math.max(30, e.other() + 12));
            }
            case EventPayload.FINAL_CINEMA -> {
                cinemaSeat = e.seat();
                cinemaKind = e.id();
                cinemaAge = 0;
                // Life is at least 1 tick, so a zero or negative value still ends on a later
                // tick().
                cinemaLife = Math.max(1, e.other());
                cinemaU = e.x();
                cinemaY = e.y();
                // The smash effect replaces the generic cinematic.
                cinematicSeat = -1;
                flash = 0.8f;
                flashColor = 0xFFFFFF;
            }
            default -> {
            }
        }
    }

    /**
     * Replaces any banner that is showing and restarts its age; tick() clears it once age passes
     * life.
     */
    private void show(String text, BannerStyle style, int life) {
        banner = text;
        bannerStyle = style;
        bannerAge = 0;
        bannerLife = life;
    }

    /**
     * Advances all client-side timers by one tick. The cinematic-end shake and flash are set
     * before the decay below, so they decay once in the same tick.
     */
    void tick() {
        age++;
        if (ball) {
            ballAge++;
            // Dead reckoning between server updates: the ball keeps flying at
            // its last known velocity until the next packet corrects it.
            ballU += ballDu;
            ballY += ballDy;
        }
        ballHitFlash *= 0.7f;
        // Pre-increment: the cinematic is cleared on the tick its age first exceeds its life.
        if (cinematicSeat >= 0 && ++cinematicAge > cinematicLife) {
            cinematicSeat = -1;
        }
        if (cinemaSeat >= 0 && ++cinemaAge > cinemaLife) {
            cinemaSeat = -1;
            // The smash effect ends with a heavy impact.
            shake = Math.max(shake, 3.5f);
            flash = 0.7f;
            flashColor = 0xFFFFFF;
        }
        fx.tick(this);
        if (state != null) {
            // Mirror each fighter's charge state onto its panel.
            for (StatePayload.FighterView v : state.fighters()) {
                if (v.seat() >= 0 && v.seat() < panels.length) {
                    panels[v.seat()].charging = v.charge() > 0;
                }
            }
        }

        if (banner != null && ++bannerAge > bannerLife) {
            banner = null;
        }
        // Exponential decay with snapping to zero. A shake of 1.0 becomes 0.72, then 0.52, and so
        // on, and anything under 0.02 becomes 0.
        shake *= 0.72f;
        if (shake < 0.02f) {
            shake = 0;
        }
        flash *= 0.75f;
        if (flash < 0.01f) {
            flash = 0;
        }
        for (Panel p : panels) {
            if (p.shake > 0) {
                p.shake -= 1;
            }
            // Counts 0 to 16, then returns to the idle value -1.
            if (p.stockLost >= 0 && ++p.stockLost > 16) {
                p.stockLost = -1;
            }
            p.comboAge++;
            // Ease the displayed percent towards the real one.
            float error = p.lastPercent - p.shownPercent;
            // Moves 45% of the gap each tick and snaps once the gap is under 0.6. A gap of 10
            // closes to 5.5, then 3.0, and so on.
            p.shownPercent += Math.abs(error) < 0.6f ? error : error * 0.45f;
        }
        // Ages each slash and sparks in the same pass; an entry is dropped on the tick its age
        // first exceeds its life.
        slashes.removeIf(s -> ++s.age > s.life);
        Iterator<Spark> it = sparks.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            if (++s.age > s.life) {
                it.remove();
            }
        }
    }

    /** Where an entity stands on the stage as (distance right of centre, height above floor). */
    float[] onStage(int entityId) {
        // Returns null when there is no state yet or the entity has no known centre.
        double[] at = state == null ? null : SmashCamera.entityCenter(entityId);
        if (at == null) {
            return null;
        }
        // Projects the horizontal offset from stage centre onto the stage's right axis (rightX,
        // rightZ) as a dot product. Height is measured from floorY.
        return new float[] {
            (float) ((at[0] - state.centerX()) * state.rightX()
                + (at[2] - state.centerZ()) * state.rightZ()),
            (float) (at[1] - state.floorY()),
        };
    }

    /**
     * Linear scan of the latest state for the fighter in that seat; null when there is no state or
     * no fighter has that seat.
     */
    public StatePayload.FighterView fighter(int seat) {
        if (state == null) {
            return null;
        }
        for (StatePayload.FighterView v : state.fighters()) {
            if (v.seat() == seat) {
                return v;
            }
        }
        return null;
    }
}
