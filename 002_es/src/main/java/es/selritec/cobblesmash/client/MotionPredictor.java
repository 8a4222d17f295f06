package es.selritec.cobblesmash.client;

import es.selritec.cobblesmash.mixin.client.EntityCollideInvoker;
import es.selritec.cobblesmash.net.FighterMotion;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Predicts the local fighter so that it moves without waiting for the server.
 *
 * <p>Every input is kept under its sequence number. When the server reports
 * the state after the last input it processed, the inputs since then are
 * replayed with the same motion rules, and the displayed position glides out
 * any difference to what was shown before.
 */
public final class MotionPredictor {

    /** The rolling buffer of inputs awaiting acknowledgement. */
    private static final int HISTORY = 128;

    /**
     * Slot is the sequence modulo HISTORY; KEY_SEQ records which sequence a slot holds, so an
     * input left from HISTORY ticks earlier is never replayed.
     */
    private static final FighterMotion.Keys[] KEYS = new FighterMotion.Keys[HISTORY];
    private static final int[] KEY_SEQ = new int[HISTORY];
    /**
     * STATE is the replay chain, rebuilt from the server's state every tick; AHEAD holds the
     * one-tick lead.
     */
    private static final FighterMotion.State STATE = new FighterMotion.State();
    private static final FighterMotion.State AHEAD = new FighterMotion.State();

    /** The position predicted for each sequence, compared with the replay and
     *  with the server's later replies. */
    private static final double[] PREDICTED_U = new double[HISTORY];
    private static final double[] PREDICTED_Y = new double[HISTORY];
    /**
     * Same slotting as KEY_SEQ: a slot's prediction is used only when PREDICTED_SEQ matches.
     */
    private static final int[] PREDICTED_SEQ = new int[HISTORY];

    /** Logs prediction statistics every 100 ticks when set. */
    private static final boolean DEBUG = Boolean.getBoolean("cobblesmash.predictDebug");
    private static double errorSum;
    private static double errorMax;
    private static int errorCount;
    private static int ticksPredicted;
    private static int ticksTotal;
    /**
     * Keeps repeated payloads for one sequence from being measured twice.
     */
    private static int lastMeasured = Integer.MIN_VALUE;
    private static double minU = Double.MAX_VALUE;
    private static double maxU = -Double.MAX_VALUE;
    private static double maxY = -Double.MAX_VALUE;
    private static double correctionMax;
    private static int snaps;
    private static int handovers;

    /**
     * Null until the server sends physics; tick places nothing before that.
     */
    private static FighterMotion.Params params;
    /** Surfaces declared soft, by tag or by block id, with the answer cached per block state. */
    private static List<TagKey<Block>> softTags = List.of();
    private static List<ResourceLocation> softIds = List.of();
    private static final Map<BlockState, Boolean> SOFT = new ConcurrentHashMap<>();
    private static MotionPayload last;
    private static int seq;
    private static int previousBits;
    /** Presses collected since the taps were last read. */
    private static int pendingTaps;
    private static boolean active;

    /** The fighter currently followed; a change re-seeds instead of gliding
     *  from where the previous one was. */
    private static int entityId = -1;

    /** The share of the remaining correction kept each tick. */
    private static final double FADE = 0.55;

    /** A correction larger than this snaps instead of gliding. */
    private static final double SNAP = 8.0;

    /** Whether the entity is being placed by this class. */
    private static boolean controlled;

    /** The correction still being glided out, in arena units beside (u) and
     *  above (y) the floor centre; the one-tick lead drawn ahead of the chain;
     *  and what the previous tick drew. */
    private static double offsetU;
    private static double offsetY;
    private static double aheadU;
    private static double aheadY;
    private static double shownU;
    private static double shownY;

    /** Where the chain stood at the previous tick, before lead and offset. */
    private static double predictedU;
    private static double predictedY;

    /** The entity whose move is being collided, set only during a replay step
     *  and cleared even if the collision throws. */
    private static Entity colliding;

    /** Whether the move being collided may pass through soft platforms. */
    private static boolean collidePassSoft;

    /** True while the walk animation is computed from the predicted step. */
    private static boolean striding;

    private MotionPredictor() {
    }

    /** The sequence stamped on the most recent input. */
    public static int seq() {
        return seq;
    }

    /** Whether an entity is this client's predicted fighter. */
    public static boolean predicts(Entity entity) {
        return active && entity != null && entity.getId() == entityId;
    }

    /** Whether the walk animation is being computed from the predicted step. */
    public static boolean striding() {
        return striding;
    }

    /** Stores the motion rules and soft platforms sent by the server. */
    public static void onPhysics(PhysicsPayload payload) {
        params = payload.params();
        // Entries starting with # are block tags, the rest block ids; whitespace is trimmed and
        // entries that do not parse are dropped.
        List<TagKey<Block>> tags = new ArrayList<>();
        List<ResourceLocation> ids = new ArrayList<>();
        for (String raw : payload.softPlatforms()) {
            String value = raw.trim();
            boolean tag = value.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(tag ? value.substring(1) : value);
            if (id != null) {
                if (tag) {
                    tags.add(TagKey.create(Registries.BLOCK, id));
                } else {
                    ids.add(id);
                }
            }
        }
        softTags = tags;
        softIds = ids;
        // Cached answers depend on the lists just replaced.
        SOFT.clear();
    }

    /** Stores the server's newest state and, when debugging, measures the
     *  prediction error for its sequence. */
    public static void onMotion(MotionPayload payload) {
        last = payload;
        if (DEBUG && payload.predict() && payload.seq() != lastMeasured) {
            // floorMod keeps the slot in range for negative sequences too.
            int slot = Math.floorMod(payload.seq(), HISTORY);
            // The slot may since hold a newer sequence; only a match is measured.
            if (PREDICTED_SEQ[slot] == payload.seq()) {
                lastMeasured = payload.seq();
                double du = payload.state().u - PREDICTED_U[slot];
                double dy = payload.state().y - PREDICTED_Y[slot];
                double error = Math.sqrt(du * du + dy * dy);
                errorSum += error;
                errorMax = Math.max(errorMax, error);
                errorCount++;
            }
        }
    }

    /** Forgets the prediction state. */
    public static void reset() {
        // The sequence counter and motion rules survive a reset.
        last = null;
        active = false;
        controlled = false;
        offsetU = 0.0;
        offsetY = 0.0;
        entityId = -1;
        pendingTaps = 0;
        for (int i = 0; i < HISTORY; i++) {
            KEY_SEQ[i] = Integer.MIN_VALUE;
        }
    }

    /**
     * Records the keys of this frame; new presses of the tap keys are kept
     * until read, so a held key counts once.
     *
     * @param bits The key bits of this frame.
     * @return The rising edge of the bits this frame.
     */
    public static int frame(int bits) {
        // Bits set now but not last frame; for example, previous 0b0101 and bits 0b0111 give
        // 0b0010.
        int pressed = bits & ~previousBits;
        // Only bits in this mask count as taps; they are ORed, so several presses between reads
        // all survive.
        pendingTaps |= pressed & (InputPayload.JUMP | InputPayload.BUTTONS);
        previousBits = bits;
        return pressed;
    }

    /** The taps collected since the last call, cleared as they are read. */
    public static int taps() {
        int taps = pendingTaps;
        pendingTaps = 0;
        return taps;
    }

    /** Advances and returns the sequence for a new input. */
    public static int nextSeq() {
        // Pre-increment: starting from 0, the first input gets 1.
        return ++seq;
    }

    /** Records this tick's input and places the local fighter: replayed from the
     *  server's acknowledged state when prediction is on, otherwise at the
     *  server's position. */
    public static void tick(Minecraft client, int bits, int taps) {
        // Each axis is +1, -1 or 0; holding both keys of an axis gives 0.
        int strafe = (((bits & InputPayload.RIGHT) != 0) ? 1 : 0) - (((bits & InputPayload.LEFT) != 0) ? 1 : 0);
        int forward = (((bits & InputPayload.UP) != 0) ? 1 : 0) - (((bits & InputPayload.DOWN) != 0) ? 1 : 0);
        int slot = Math.floorMod(seq, HISTORY);
        KEYS[slot] = new FighterMotion.Keys(
                strafe, forward,
                (bits & InputPayload.JUMP) != 0, (taps & InputPayload.JUMP) != 0,
                (taps & (InputPayload.ATTACK | InputPayload.SMASH)) != 0
        );
        KEY_SEQ[slot] = seq;

        if (DEBUG && ++ticksTotal % 100 == 0) {
            SmashClient.LOGGER.info(
                    "[predict] {} of 100 ticks predicted, error vs server: mean {} max {} blocks over {} samples, last seq {} ack {}, u {}..{} top y {}, biggest correction {} (glided), {} hand-overs, {} snaps",
                    ticksPredicted,
                    errorCount == 0 ? 0 : String.format(Locale.ROOT, "%.3f", errorSum / errorCount),
                    String.format(Locale.ROOT, "%.3f", errorMax),
                    errorCount, seq, last == null ? -1 : last.seq(),
                    String.format(Locale.ROOT, "%.2f", minU), String.format(Locale.ROOT, "%.2f", maxU),
                    String.format(Locale.ROOT, "%.2f", maxY), String.format(Locale.ROOT, "%.3f", correctionMax),
                    handovers, snaps
            );
            correctionMax = 0.0;
            handovers = 0;
            snaps = 0;
            minU = Double.MAX_VALUE;
            maxU = -Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;
            ticksPredicted = 0;
            errorSum = 0.0;
            errorMax = 0.0;
            errorCount = 0;
        }

        MotionPayload frame = last;
        Entity found = frame != null && client.level != null ? client.level.getEntity(frame.entityId()) : null;
        // Nothing is placed, and clearing controlled makes the next valid tick seed from where the
        // entity stands.
        if (frame == null || params == null || !(found instanceof LivingEntity entity)) {
            active = false;
            controlled = false;
            return;
        }

        if (entityId != frame.entityId()) {
            // Another fighter: seed where it stands instead of gliding in from
            // wherever the previous one was left.
            entityId = frame.entityId();
            controlled = false;
        }

        // An acknowledgement older than the buffer, or one ahead of this
        // client's sequence, has no inputs to replay.
        boolean wasActive = active;
        // For example, at sequence 300 an acknowledgement of 173 or later is replayed; 172 is not.
        boolean predicting = frame.predict() && seq - frame.seq() < HISTORY && frame.seq() <= seq;
        // Read before the replay moves the entity.
        double standU = (entity.getX() - frame.centerX()) * frame.rightX() + (entity.getZ() - frame.centerZ()) * frame.rightZ();
        double standY = entity.getY() - frame.floorY();
        double targetU;
        double targetY;
        if (predicting) {
            int previous = Math.floorMod(seq - 1, HISTORY);
            // Only compare with the previous tick if it was predicted in this same unbroken run;
            // otherwise its slot may be stale.
            boolean anchored = wasActive && PREDICTED_SEQ[previous] == seq - 1;
            // Where the replay puts the previous tick, to compare with what
            // was predicted for it then.
            double goalU = Double.NaN;
            double goalY = Double.NaN;
            STATE.copy(frame.state());
            // When the acknowledgement is the previous tick itself, the loop never passes seq - 1,
            // so the server's state is the goal.
            if (frame.seq() == seq - 1) {
                goalU = STATE.u;
                goalY = STATE.y;
            }
            // Runs through the current sequence, so this tick's input is applied too.
            for (int s = frame.seq() + 1; s <= seq; s++) {
                int i = Math.floorMod(s, HISTORY);
                // A sequence with no recorded input is skipped.
                if (KEY_SEQ[i] == s && KEYS[i] != null) {
                    // Collisions run on the real entity, which is moved for each step; place sets
                    // its position afterwards.
                    FighterMotion.step(STATE, KEYS[i], params, (state, du, dy, passSoft) -> move(entity, frame, state, du, dy, passSoft));
                }
                if (s == seq - 1) {
                    goalU = STATE.u;
                    goalY = STATE.y;
                }
            }

            // The goal stays NaN when the acknowledgement is the current sequence; then there is
            // nothing to compare.
            if (anchored && !Double.isNaN(goalU)) {
                // The replay moved the previous tick; carry the difference in
                // the offset so the drawn position glides instead of jumping.
                double cu = PREDICTED_U[previous] - goalU;
                double cy = PREDICTED_Y[previous] - goalY;
                offsetU += cu;
                offsetY += cy;
                correctionMax = Math.max(correctionMax, Math.sqrt(cu * cu + cy * cy));
            }
            active = true;
            ticksPredicted++;
            // Kept for the next tick's comparison and for measuring the server's reply.
            PREDICTED_U[slot] = STATE.u;
            PREDICTED_Y[slot] = STATE.y;
            PREDICTED_SEQ[slot] = seq;

            minU = Math.min(minU, STATE.u);
            maxU = Math.max(maxU, STATE.u);
            maxY = Math.max(maxY, STATE.y);
            targetU = STATE.u;
            targetY = STATE.y;
            if (SmashClient.config.predictAhead) {
                // One more tick of the held keys, without taps, drawn as lead.
                FighterMotion.Keys now = KEYS[slot];
                AHEAD.copy(STATE);
                FighterMotion.step(AHEAD,
                        new FighterMotion.Keys(now.side(), now.forward(), now.jump(), false, false),
                        params, (state, du, dy, passSoft) -> move(entity, frame, state, du, dy, passSoft));
                // Only the difference is kept; the lead is recomputed every tick, not accumulated.
                aheadU = AHEAD.u - STATE.u;
                aheadY = AHEAD.y - STATE.y;
            } else {
                aheadU = 0.0;
                aheadY = 0.0;
            }
        } else {
            // Without prediction the fighter stands where the server put it.
            active = false;
            targetU = frame.state().u;
            targetY = frame.state().y;
            aheadU = 0.0;
            aheadY = 0.0;
        }

        // Setting offset to shown minus target makes the first drawn position exactly where the
        // entity stood.
        if (!controlled) {
            // Seed from where the entity stands; the difference to the target
            // is glided out.
            shownU = standU;
            shownY = standY;
            predictedU = targetU;
            predictedY = targetY;
            controlled = true;
            offsetU = shownU - targetU;
            offsetY = shownY - targetY;
        } else if (predicting != wasActive) {
            // Prediction switched on or off: glide from what was shown to the new target.
            offsetU = shownU - targetU;
            offsetY = shownY - targetY;
            handovers++;
        }

        // Measured as |u| + |y|: an offset of 5 and 4 snaps, 4 and 3 glides.
        if (Math.abs(offsetU) + Math.abs(offsetY) > SNAP) {
            if (DEBUG) {
                SmashClient.LOGGER.info("[predict] snap: offset {} {}, predict {} (was {}), target {} {}",
                        offsetU, offsetY, predicting, wasActive, targetU, targetY);
            }
            offsetU = 0.0;
            offsetY = 0.0;
            snaps++;
        }
        double drawU = targetU + aheadU + offsetU;
        double drawY = targetY + aheadY + offsetY;
        // place reads the previous tick's shown and predicted values, so they are updated only
        // after it.
        place(entity, frame, predicting, drawU, drawY, targetU, targetY);
        shownU = drawU;
        shownY = drawY;
        predictedU = targetU;
        predictedY = targetY;

        // An offset of 1.0 becomes 0.55, then about 0.30, and falls under 0.001 after 12 ticks.
        offsetU *= FADE;
        offsetY *= FADE;
        // Zeroed so a tiny remainder does not keep shrinking forever.
        if (Math.abs(offsetU) < 0.001 && Math.abs(offsetY) < 0.001) {
            offsetU = 0.0;
            offsetY = 0.0;
        }
    }

    /** An arena position (u along the right axis, y above the floor) as a world position. */
    private static Vec3 world(MotionPayload frame, double u, double y) {
        return new Vec3(frame.centerX() + frame.rightX() * u, frame.floorY() + y,
                frame.centerZ() + frame.rightZ() * u);
    }

    /** One collision step of the replay, run on the real entity: returns the
     *  distance moved along u and y, and whether the horizontal and vertical
     *  moves were blocked and whether it landed, as 1 or 0. */
    private static double[] move(Entity entity, MotionPayload frame, FighterMotion.State state,
                                  double du, double dy, boolean passSoft) {
        // The collision starts from the chain's state, not from where the entity is drawn.
        entity.setPos(world(frame, state.u, state.y));
        entity.setOnGround(state.grounded);
        Vec3 want = new Vec3(frame.rightX() * du, dy, frame.rightZ() * du);
        colliding = entity;
        collidePassSoft = passSoft;
        Vec3 got;
        try {
            got = ((EntityCollideInvoker) entity).cobblesmash$collide(want);
        } finally {
            // Cleared in finally so passesSoft never applies outside a replay step.
            colliding = null;
        }

        // Horizontal blocking uses Mth.equal's tolerance; vertical uses exact comparison.
        boolean blockedSideways = !Mth.equal(want.x, got.x) || !Mth.equal(want.z, got.z);
        boolean blockedVertically = want.y != got.y;
        // Blocked while moving down means something holds the fighter up.
        boolean support = blockedVertically && want.y < 0.0;
        // The world move is projected back onto the right axis.
        double movedU = got.x * frame.rightX() + got.z * frame.rightZ();
        // Layout: moved u, moved y, then 1 or 0 for blocked horizontally, blocked vertically and
        // supported.
        return new double[] { movedU, got.y, blockedSideways ? 1 : 0, blockedVertically ? 1 : 0, support ? 1 : 0 };
    }

    /** Moves the entity to the drawn position, interpolating from what was
     *  shown last tick. While predicting, the walk animation is advanced from
     *  the chain's own step, and grounding and facing come from the chain. */
    private static void place(LivingEntity entity, MotionPayload frame, boolean predicting,
                              double drawU, double drawY, double targetU, double targetY) {
        Vec3 before = world(frame, shownU, shownY);
        Vec3 draw = world(frame, drawU, drawY);
        if (predicting) {
            // Old position is the previous chain point and current is the target, so the walk
            // animation follows the chain's step, not the glide.
            entity.setPos(world(frame, predictedU, predictedY));
            entity.setOldPosAndRot();
            entity.setPos(world(frame, targetU, targetY));
            striding = true;
            try {
                entity.calculateEntityAnimation(false);
            } finally {
                striding = false;
            }
        }
        // Old position is what was shown last tick, so rendering interpolates smoothly toward the
        // drawn position.
        entity.setPos(before);
        entity.setOldPosAndRot();
        entity.setPos(draw);
        if (predicting) {
            entity.setOnGround(STATE.grounded);
            // atan2 gives radians, turned into degrees. The sign of facing flips the direction
            // along the right axis.
            float yaw = (float) (Mth.atan2(-frame.rightX() * STATE.facing, frame.rightZ() * STATE.facing)
                    * Mth.RAD_TO_DEG);
            entity.setYRot(yaw);
            entity.setYBodyRot(yaw);
            entity.setYHeadRot(yaw);
        }
    }

    /** Whether an entity is the fighter this class places. */
    public static boolean controls(Entity entity) {
        return controlled && entity != null && entity.getId() == entityId;
    }

    /** Whether a soft platform is ignored for the entity being moved: always
     *  when the move may pass soft blocks, otherwise while the entity is below
     *  the platform's top. */
    public static boolean passesSoft(Entity entity, BlockState state, BlockPos position, VoxelShape collision) {
        // Applies only to the entity in a replay collision that is running right now, and only to
        // soft blocks.
        if (entity == null || entity != colliding || !isSoft(state, collision)) {
            return false;
        }
        if (collidePassSoft) {
            return true;
        }
        // The tolerance lets feet resting exactly on the top count as on the platform, so it holds
        // them.
        return entity.getY() < position.getY() + collision.max(Direction.Axis.Y) - 1.0E-5;
    }

    /** Whether a replay collision is running right now. */
    public static boolean collidingNow() {
        return colliding != null;
    }

    /** Listed blocks with a shape at most half a block tall are soft. */
    private static boolean isSoft(BlockState state, VoxelShape collision) {
        // Empty shapes and shapes taller than half a block are never soft; the small margin still
        // admits an exact half block.
        if (collision.isEmpty() || collision.max(Direction.Axis.Y) - collision.min(Direction.Axis.Y) > 0.5001) {
            return false;
        }
        // Cached per block state; cleared whenever new platform lists arrive.
        return SOFT.computeIfAbsent(state, MotionPredictor::listed);
    }

    private static boolean listed(BlockState state) {
        // Block ids are checked before tags.
        if (softIds.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
            return true;
        }
        for (TagKey<Block> tag : softTags) {
            if (state.is(tag)) {
                return true;
            }
        }
        return false;
    }
}
