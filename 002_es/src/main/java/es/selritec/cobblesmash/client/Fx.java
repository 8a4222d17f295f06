/*
 * Draws the match's two-dimensional effect layer: typed particle bursts, projectiles, shields,
 * halos and the ball, all placed in a stage plane where u runs along the stage's right axis and y
 * is height above the floor. Event methods such as shot, effect, hit and knockOut spawn particles
 * into one shared list and register shots by key. tick runs once per game tick: it ages and moves
 * particles, advances shots and spawns per-fighter trails from the match state. render then
 * projects everything through SmashCamera onto the GUI each frame, interpolating motion with
 * partialTick. The event methods that spawn particles do nothing while custom effects are off.
 */
package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import es.selritec.cobblesmash.net.Effects;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.TypeIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Fx {

    /**
     * The atlas is 4 columns by 3 rows of 32-pixel cells, which is room for the twelve shape
     * indices below; sprite picks column shape % 4 and row shape / 4.
     */
    static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath("cobblesmash", "textures/gui/particles.png");
    static final int CELL = 32;
    static final int ATLAS_WIDTH = 128;
    static final int ATLAS_HEIGHT = 96;

    /**
     * Shape indices double as atlas cell positions. For example STREAK (11) is column 3, row 2, so
     * its cell starts at pixel (96, 64).
     */
    static final int ORB = 0, SPARK = 1, FLAME = 2, DROP = 3, LEAF = 4, BOLT = 5, SHARD = 6,
            PUFF = 7, RING = 8, ROCK = 9, STAR = 10, STREAK = 11;

    /**
     * shape is the main sprite and accent the sprite for about a quarter of typed particles. from
     * and to are start and end colours, and accentColor replaces from on accent particles. gravity
     * is subtracted from vertical speed every tick, so negative values make particles rise. glow
     * selects additive drawing and spins gives random rotation speed.
     */
    private static final class Look {
        final int shape, accent, from, to, accentColor;
        final float gravity;
        final boolean glow, spins;

        Look(int shape, int accent, int from, int to, int accentColor, float gravity, boolean glow, boolean spins) {
            this.shape = shape; this.accent = accent; this.from = from; this.to = to;
            this.accentColor = accentColor; this.gravity = gravity; this.glow = glow; this.spins = spins;
        }
    }

    /**
     * Fallback look for a null type name, a name missing from LOOKS, and any style missing from
     * STYLES.
     */
    private static final Look PLAIN = new Look(SPARK, STAR, 0xFFFFFF, 0xFFE9A8, 0xFFFFFF, 0f, true, true);

    /**
     * Keyed by the name TypeIds.name returns for a type id; look and shot use it when no style
     * byte is set.
     */
    private static final Map<String, Look> LOOKS = Map.ofEntries(
            Map.entry("normal",   new Look(STAR, SPARK, 0xFFFFFF, 0xD8D2B0, 0xFFFFFF, 0f, true, true)),
            Map.entry("fire",     new Look(FLAME, SPARK, 0xFFD23C, 0xE8412A, 0xFFF2B0, -0.012f, true, false)),
            Map.entry("water",    new Look(DROP, RING, 0x9AD4FF, 0x3B7BE0, 0xE0F4FF, 0.03f, false, false)),
            Map.entry("electric", new Look(BOLT, SPARK, 0xFFF36B, 0xFFC400, 0xFFFFFF, 0f, true, true)),
            Map.entry("grass",    new Look(LEAF, SPARK, 0x9BE86A, 0x3F9A3A, 0xD8FFB0, 0.01f, false, true)),
            Map.entry("ice",      new Look(SHARD, STAR, 0xE6FBFF, 0x7FD0E8, 0xFFFFFF, 0.012f, true, true)),
            Map.entry("fighting", new Look(STAR, RING, 0xFF8A4A, 0xC22E28, 0xFFE0B0, 0f, true, true)),
            Map.entry("poison",   new Look(ORB, PUFF, 0xD070E0, 0x7A2A8A, 0xF0B0FF, -0.008f, false, false)),
            Map.entry("ground",   new Look(ROCK, PUFF, 0xE2BF65, 0x8A6A30, 0xF2E0B0, 0.035f, false, true)),
            Map.entry("flying",   new Look(STREAK, PUFF, 0xFFFFFF, 0xA98FF3, 0xE8E0FF, 0f, false, false)),
            Map.entry("psychic",  new Look(RING, STAR, 0xFF8FC0, 0xF95587, 0xFFE0F0, 0f, true, true)),
            Map.entry("bug",      new Look(LEAF, SPARK, 0xD0E040, 0x7A9A1A, 0xF0FFA0, 0.006f, false, true)),
            Map.entry("rock",     new Look(ROCK, SHARD, 0xC8B878, 0x7A6A3A, 0xE8E0C0, 0.04f, false, true)),
            Map.entry("ghost",    new Look(PUFF, ORB, 0x9A7AD0, 0x3A2A5A, 0xD0B0FF, -0.01f, false, false)),
            Map.entry("dragon",   new Look(FLAME, STAR, 0x9A7AFF, 0x4A2AE0, 0xD0C0FF, -0.008f, true, false)),
            Map.entry("dark",     new Look(PUFF, SHARD, 0x5A4A5A, 0x1A141A, 0xE5484D, 0f, false, false)),
            Map.entry("steel",    new Look(SHARD, SPARK, 0xE8E8F2, 0x8A8AA0, 0xFFFFFF, 0.02f, false, true)),
            Map.entry("fairy",    new Look(STAR, ORB, 0xFFC0E0, 0xD685AD, 0xFFFFFF, -0.004f, true, true))
    );

    /**
     * Keyed by style, ELECTRIC..DREAM. Any other value, including 0, resolves to PLAIN through
     * styleLook.
     */
    private static final Map<Integer, Look> STYLES = Map.of(
            Effects.ELECTRIC, new Look(BOLT, SPARK, 0xFFF36B, 0xFFC400, 0xFFFFFF, 0f, true, true),
            Effects.FIRE, new Look(FLAME, SPARK, 0xFFD23C, 0xE8412A, 0xFFF2B0, -0.014f, true, false),
            Effects.WATER, new Look(DROP, RING, 0xBFE6FF, 0x3B7BE0, 0xFFFFFF, 0.03f, false, false),
            Effects.GRASS, new Look(LEAF, SPARK, 0x9BE86A, 0x2F8A3A, 0xF4FFB0, 0.008f, false, true),
            Effects.AURA, new Look(ORB, SPARK, 0xA8CCFF, 0x2A4FE0, 0xFFFFFF, -0.008f, true, true),
            Effects.SHADOW, new Look(PUFF, ORB, 0xB98AF0, 0x2A1240, 0xF05AC8, -0.006f, false, false),
            Effects.DUST, new Look(PUFF, ROCK, 0xF4ECDA, 0x9A8A6A, 0xFFFFFF, 0.02f, false, true),
            Effects.DREAM, new Look(STAR, ORB, 0xFFD6F2, 0xB8A0FF, 0xFFFFFF, -0.01f, true, true)
    );

    private static Look styleLook(int style) {
        return STYLES.getOrDefault(style, PLAIN);
    }

    /**
     * u and y are the stage-plane position in blocks, and vu and vy the per-tick velocity. size
     * eases to sizeEnd over life ticks while the colour blends from from to to. turn is rotation
     * in degrees, advanced by spin each tick. When aimed is set, draw ignores turn and points the
     * sprite along the velocity.
     */
    private static final class Particle {
        float u, y, vu, vy;
        float gravity, drag = 0.9f;
        float size, sizeEnd;
        float turn, spin;
        float alpha = 1f;
        int from, to;
        int shape, life, age;
        boolean glow, aimed;
    }

    /**
     * Hard cap on live particles; add stops storing new ones once the list holds this many.
     */
    private static final int MAX_PARTICLES = 900;

    private final List<Particle> particles = new ArrayList<>();
    /**
     * Live projectiles keyed by the low 16 bits of their id, so a new shot with the same key
     * replaces the old one.
     */
    private final Map<Integer, Shot> shots = new HashMap<>();
    private final Random random = new Random();
    /**
     * Last stage-plane position {u, y} for each of four seats. It stays null until a seat's entity
     * is first seen and is reset to null when the entity is missing, so the next sighting draws no
     * movement trail.
     */
    private final float[][] lastSeen = new float[4][];

    private static Look look(String type) {
        return type == null ? PLAIN : LOOKS.getOrDefault(type, PLAIN);
    }

    /**
     * Spawn-count multiplier clamped to 0..3. At 0, burst and sparks emit nothing, while loops
     * guarded by Math.max(1, ...) still emit at least one particle.
     */
    private float amount() {
        return Mth.clamp(SmashClient.config.effectsAmount, 0f, 3f);
    }

    private boolean enabled() {
        return SmashClient.config.customEffects;
    }

    private Particle add(int shape, float u, float y, float vu, float vy, float size, float sizeEnd,
                         int life, int from, int to) {
        // At the cap a fresh Particle is returned but never stored, so callers can still set
        // fields on it without checking; it is simply never ticked or drawn.
        if (particles.size() >= MAX_PARTICLES) return new Particle();
        Particle particle = new Particle();
        particle.shape = shape;
        particle.u = u;
        particle.y = y;
        particle.vu = vu;
        particle.vy = vy;
        particle.size = size;
        particle.sizeEnd = sizeEnd;
        // Life is at least 1 so the progress division in draw always has a positive divisor.
        particle.life = Math.max(1, life);
        particle.from = from;
        particle.to = to;
        // Random starting rotation; shock and several spawners overwrite it afterwards.
        particle.turn = random.nextFloat() * 360f;
        particles.add(particle);
        return particle;
    }

    /**
     * Spawns one particle in a type's look. There is a 25% chance it uses the accent shape and
     * accent colour instead of the main shape. Glow particles shrink to 20% of their size by the
     * end of life, others to 50%.
     */
    private Particle typed(Look look, float u, float y, float vu, float vy, float size, int life) {
        boolean accent = random.nextFloat() < 0.25f;
        Particle particle = add(accent ? look.accent : look.shape, u, y, vu, vy, size,
                size * (look.glow ? 0.2f : 0.5f), life,
                accent ? look.accentColor : look.from, look.to);
        particle.gravity = look.gravity;
        // An accent SPARK glows even when the look itself does not.
        particle.glow = look.glow || (accent && look.accent == SPARK);
        particle.spin = look.spins ? (random.nextFloat() - 0.5f) * 40f : 0f;
        // Non-spinning shapes other than ORB, PUFF and RING are held at turn 0. STREAK is the
        // exception: it is marked aimed so draw points it along its velocity.
        if (!look.spins && particle.shape != ORB && particle.shape != PUFF && particle.shape != RING) {
            particle.aimed = particle.shape == STREAK;
            particle.turn = 0f;
        }
        return particle;
    }

    /**
     * Radial spray from one point. count is scaled by amount, so 10 at amount 1.5 gives 15. Each
     * particle gets a random direction, 35% to 110% of speed, 60% to 130% of size and a life of 8
     * to 16 ticks.
     */
    private void burst(Look look, float u, float y, int count, float speed, float size) {
        count = Math.round(count * amount());
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            float power = speed * (0.35f + random.nextFloat() * 0.75f);
            typed(look, u, y, (float) Math.cos(angle) * power, (float) Math.sin(angle) * power,
                    size * (0.6f + random.nextFloat() * 0.7f), 8 + random.nextInt(9));
        }
    }

    /**
     * A stationary shock ring that grows from size from to size to over life ticks. drag 1 keeps
     * its zero velocity unchanged, and turn 0 keeps it unrotated.
     */
    private void shock(float u, float y, float from, float to, int color, int life) {
        Particle ring = add(RING, u, y, 0f, 0f, from, to, life, color, color);
        ring.glow = true;
        ring.drag = 1f;
        ring.turn = 0f;
    }

    /**
     * White-to-colour glowing sparks in random directions, with power 40% to 120% of speed and
     * lives of 6 to 12 ticks, scaled in count by amount.
     */
    private void sparks(float u, float y, int count, float speed, int color) {
        count = Math.round(count * amount());
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            float power = speed * (0.4f + random.nextFloat() * 0.8f);
            Particle spark = add(SPARK, u, y, (float) Math.cos(angle) * power, (float) Math.sin(angle) * power,
                    0.3f + random.nextFloat() * 0.3f, 0.05f, 6 + random.nextInt(7),
                    0xFFFFFF, color);
            spark.glow = true;
            spark.spin = (random.nextFloat() - 0.5f) * 30f;
        }
    }

    /**
     * A projectile moved by tick each tick, and by shotMoved when a correction arrives. ticksLeft
     * ends it on its own if shotEnded never comes; size 0 means no body particles are drawn, only
     * the trail.
     */
    private static final class Shot {
        final Look look;
        float u, y, du, dy;
        int ticksLeft, age;
        float size;

        Shot(Look look, float u, float y, float du, float dy, int ticksLeft) {
            this.look = look;
            this.u = u;
            this.y = y;
            this.du = du;
            this.dy = dy;
            this.ticksLeft = ticksLeft;
        }
    }

    // id: low 16 bits key the shot, the rest its lifetime; type: low byte type, next byte style, next byte size
    void shot(int id, int type, float u, float y, float du, float dy) {
        if (!enabled()) return;
        // Example: type 0x140207 has size byte 0x14 (20), style byte 2 and type byte 7. The
        // non-zero style picks STYLES, and the type byte is only used when style is 0.
        int style = (type >>> 8) & 0xFF;
        Look look = style != 0 ? styleLook(style) : look(TypeIds.name(type & 0xFF));
        // Lifetime comes from the upper id bits, at least 2, plus 4 ticks of slack; id (30 << 16)
        // | 5 stores key 5 with 34 ticks left.
        Shot shot = new Shot(look, u, y, du, dy, Math.max(2, id >>> 16) + 4);
        // Size byte in tenths, doubled: a byte of 10 gives a 2-block body.
        shot.size = ((type >>> 16) & 0xFF) / 10f * 2f;
        shots.put(id & 0xFFFF, shot);
        // Muzzle flash at the spawn point: a small burst plus a shock ring in the accent colour.
        burst(look, u, y, 10, 0.22f, 0.5f);
        shock(u, y, 0.4f, 1.6f, look.accentColor, 5);
    }

    /**
     * Replaces position and velocity with fresh values. It does not check enabled, so a shot stays
     * in step even while effects are off. Unknown keys are ignored.
     */
    void shotMoved(int id, float u, float y, float du, float dy) {
        Shot shot = shots.get(id & 0xFFFF);
        if (shot != null) {
            shot.u = u;
            shot.y = y;
            shot.du = du;
            shot.dy = dy;
        }
    }

    /**
     * Effects.shape picks the pattern and Effects.style the look. z is the pattern's magnitude,
     * used as strength, length, height or radius, and w is an angle in degrees used only by BEAM
     * and ARC.
     */
    void effect(int effect, float u, float y, float z, float w) {
        if (!enabled()) return;
        Look look = styleLook(Effects.style(effect));
        float amount = amount();
        switch (Effects.shape(effect)) {
            case Effects.BURST -> {
                // Example z = 2: min(46, 10 + 18) = 28 particles before amount scaling, with speed
                // 0.26 and size 0.59.
                burst(look, u, y, Math.min(46, 10 + (int) (z * 9)), 0.12f + z * 0.07f, 0.35f + z * 0.12f);
                shock(u, y, z * 0.3f, z * 1.1f, look.accentColor, 6);
                // Strong bursts from z = 2 upward add a second, white inner ring.
                if (z >= 2f) shock(u, y, z * 0.2f, z * 0.8f, 0xFFFFFF, 4);
            }
            case Effects.BEAM -> {
                double angle = Math.toRadians(w);
                float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
                // The sign flip matches draw's aimed rule, which uses atan2(-vy, vu) for on-screen
                // rotation.
                float heading = -w;
                // About one particle every 0.16 blocks, thinned only when amount is below 1 and
                // never under 4 steps. A 4-block beam at amount 1 gives 25 steps, so 26 particles.
                int steps = Math.max(4, Math.round(z / 0.16f * Math.min(1f, amount)));
                for (int i = 0; i <= steps; i++) {
                    // Spreads particles evenly along the beam with up to half a slot of random
                    // offset, staying inside length z.
                    float along = z * (i + random.nextFloat() * 0.5f) / (steps + 0.5f);
                    // Sideways jitter grows toward the tip, from 40% of its width at the start to
                    // 140% at the end; the max guards a near-zero z.
                    float jitter = (random.nextFloat() - 0.5f) * 0.12f * (0.4f + along / Math.max(0.1f, z));
                    boolean accent = random.nextFloat() < 0.15f
                            && (look.accent == SPARK || look.accent == STAR);
                    int shape = accent ? look.accent : look.shape;
                    // The jitter is applied perpendicular to the beam by rotating (along, jitter)
                    // through the beam angle.
                    Particle part = add(shape,
                            u + cos * along - sin * jitter, y + sin * along + cos * jitter,
                            cos * 0.1f, sin * 0.1f, 0.34f + random.nextFloat() * 0.14f, 0.18f,
                            3 + random.nextInt(2), accent ? look.accentColor : look.from, look.to);
                    part.glow = look.glow || accent;
                    part.drag = 0.85f;
                    part.turn = (look.spins || accent) ? random.nextFloat() * 360f
                            : (shape == STREAK ? heading : heading + 90f);
                    part.spin = look.spins ? (random.nextFloat() - 0.5f) * 30f : 0f;
                }
                // The solid core is laid out as end-to-end STREAK pieces about 0.4 blocks long. A
                // 4-block beam gives 10 pieces of 0.52 blocks that shrink to 0.4.
                int pieces = Math.max(2, Math.round(z / 0.4f));
                for (int i = 0; i < pieces; i++) {
                    float along = z * (i + 0.5f) / pieces;
                    Particle core = add(STREAK, u + cos * along, y + sin * along, 0f, 0f,
                            z / pieces * 1.3f, z / pieces, 2, look.accentColor, look.from);
                    core.glow = look.glow;
                    core.alpha = look.glow ? 0.8f : 0.55f;
                    core.turn = heading;
                    core.drag = 1f;
                }
                // Spray flung from the beam's tip within about 40 degrees either side of the beam
                // direction.
                int spray = Math.max(1, Math.round(4 * amount));
                for (int i = 0; i < spray; i++) {
                    double out = angle + (random.nextDouble() - 0.5) * 1.4;
                    float speed = 0.08f + random.nextFloat() * 0.1f;
                    Particle part = add(look.shape, u + cos * z, y + sin * z,
                            (float) Math.cos(out) * speed, (float) Math.sin(out) * speed,
                            0.26f + random.nextFloat() * 0.12f, 0.1f, 6 + random.nextInt(4),
                            look.from, look.to);
                    part.gravity = look.gravity;
                    part.glow = look.glow;
                    // Non-spinning spray points along its own launch direction, using the same
                    // sign convention as heading.
                    part.turn = look.spins ? random.nextFloat() * 360f : (float) -Math.toDegrees(out) + 90f;
                    part.spin = look.spins ? (random.nextFloat() - 0.5f) * 30f : 0f;
                }
            }
            case Effects.COLUMN -> {
                // One rising particle every quarter block up a column of height z, at least 4
                // particles.
                int steps = Math.max(3, Math.round(z / 0.25f));
                for (int i = 0; i <= steps; i++) {
                    float up = z * i / steps;
                    Particle part = typed(look, u + (random.nextFloat() - 0.5f) * 0.5f, y + up,
                            (random.nextFloat() - 0.5f) * 0.05f, 0.05f + random.nextFloat() * 0.06f,
                            0.5f, 5 + random.nextInt(4));
                    part.drag = 0.85f;
                }
                // A vertical white core streak centred halfway up the column; turn -90 stands it
                // upright.
                Particle core = add(STREAK, u, y + z / 2f, 0f, 0f, z, z, 3, 0xFFFFFF, look.from);
                core.glow = true;
                core.turn = -90f;
                core.drag = 1f;
                shock(u, y, 0.4f, 1.8f, look.accentColor, 6);
            }
            case Effects.RING -> {
                shock(u, y, z * 0.2f, z, look.from, 8);
                // count can be 0 at low amount; Math.max only keeps the angle division valid.
                int count = Math.round(16 * amount);
                for (int i = 0; i < count; i++) {
                    double angle = 2 * Math.PI * i / Math.max(1, count);
                    float radius = z / 2f;
                    // Particles start at 60% of radius z / 2 and drift outward with speed
                    // proportional to the radius.
                    typed(look, u + (float) Math.cos(angle) * radius * 0.6f,
                            y + (float) Math.sin(angle) * radius * 0.6f,
                            (float) Math.cos(angle) * radius * 0.08f, (float) Math.sin(angle) * radius * 0.08f,
                            0.4f, 7);
                }
            }
            case Effects.TRAIL -> {
                int count = Math.max(1, Math.round(2 * amount));
                for (int i = 0; i < count; i++) {
                    Particle part = typed(look, u + (random.nextFloat() - 0.5f) * z * 0.6f,
                            y + (random.nextFloat() - 0.5f) * z * 0.6f,
                            (random.nextFloat() - 0.5f) * 0.03f, (random.nextFloat() - 0.5f) * 0.03f,
                            0.3f + z * 0.25f, 6 + random.nextInt(5));
                    part.drag = 0.9f;
                }
            }
            case Effects.CHARGE -> {
                int count = Math.max(1, Math.round(3 * amount));
                for (int i = 0; i < count; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    float reach = z * (0.8f + random.nextFloat() * 0.4f);
                    // Motes start about z away and move inward at reach / 6 per tick with no drag,
                    // so they reach the centre at the end of their 6-tick life.
                    Particle mote = typed(look, u + (float) Math.cos(angle) * reach, y + (float) Math.sin(angle) * reach,
                            (float) -Math.cos(angle) * reach / 6f, (float) -Math.sin(angle) * reach / 6f, 0.35f, 6);
                    mote.drag = 1f;
                    mote.gravity = 0;
                    mote.glow = true;
                }
            }
            case Effects.SWIRL -> {
                int count = Math.max(2, Math.round(6 * amount));
                float offset = random.nextFloat() * 6.28f;
                for (int i = 0; i < count; i++) {
                    double angle = offset + Math.PI * 2 * i / count;
                    float cu = (float) Math.cos(angle), cy = (float) Math.sin(angle);
                    // The velocity (-sin, cos) is tangent to the circle, so the ring of particles
                    // turns around the point; it is squashed to 60% height.
                    Particle part = typed(look, u + cu * z, y + cy * z * 0.6f, -cy * 0.18f, cu * 0.11f, 0.42f, 6);
                    part.drag = 0.95f;
                }
            }
            case Effects.CLOUD -> {
                int count = Math.max(2, Math.round(5 * amount));
                for (int i = 0; i < count; i++) {
                    Particle puff = add(PUFF, u + (random.nextFloat() - 0.5f) * z,
                            y + (random.nextFloat() - 0.5f) * z * 0.4f,
                            (random.nextFloat() - 0.5f) * 0.02f, 0.005f, z * 0.5f, z * 0.7f,
                            10 + random.nextInt(6), look.from, look.to);
                    puff.alpha = 0.7f;
                    puff.drag = 0.95f;
                }
                // About 60% of calls also drop one typed particle downward from the cloud.
                if (random.nextFloat() < 0.6f) {
                    typed(look, u + (random.nextFloat() - 0.5f) * z, y, 0, -0.03f, 0.35f, 6);
                }
            }
            case Effects.SLEEP -> {
                Particle bubble = add(random.nextBoolean() ? ORB : STAR, u + (random.nextFloat() - 0.5f) * 0.3f, y + 0.1f,
                        0.02f + random.nextFloat() * 0.02f, 0.035f, 0.25f, 0.5f, 18, look.from, look.to);
                // A slow-rising orb or star drifting to one side for 18 ticks.
                bubble.drag = 0.98f;
                bubble.glow = true;
            }
            case Effects.ARC -> {
                double centre = Math.toRadians(w);
                // At least 5 particles so that count - 1 in the angle step is never zero.
                int count = Math.max(5, Math.round(11 * amount));
                for (int i = 0; i < count; i++) {
                    // Fans the particles over 150 degrees centred on w: the first at w - 75, the
                    // last at w + 75.
                    double angle = centre + ((double) i / (count - 1) - 0.5) * Math.toRadians(150);
                    float cu = (float) Math.cos(angle), cy = (float) Math.sin(angle);
                    Particle part = typed(look, u + cu * z, y + cy * z, cu * 0.05f, cy * 0.05f, 0.5f, 6);
                    part.drag = 0.85f;
                }
                Particle slash = add(STREAK, u + (float) Math.cos(centre) * z, y + (float) Math.sin(centre) * z,
                        0f, 0f, z * 1.6f, z * 1.2f, 4, 0xFFFFFF, look.from);
                slash.glow = true;
                // The slash is turned perpendicular to the arc's centre direction, using the same
                // sign convention as BEAM's heading.
                slash.turn = -w + 90f;
                slash.drag = 1f;
            }
            // Unrecognised shapes still show a small burst.
            default -> burst(look, u, y, 10, 0.2f, 0.4f);
        }
    }

    void shotEnded(int id, boolean landed, float u, float y) {
        // The shot is removed before the enabled check, so stale keys never linger while effects
        // are off.
        Shot shot = shots.remove(id & 0xFFFF);
        if (shot == null || !enabled()) return;
        // A landed shot gets a large impact with two rings; a shot that missed just fizzles with a
        // small burst.
        if (landed) {
            burst(shot.look, u, y, 26, 0.38f, 0.65f);
            shock(u, y, 0.5f, 3.0f, shot.look.from, 7);
            shock(u, y, 0.3f, 1.8f, 0xFFFFFF, 5);
        } else {
            burst(shot.look, u, y, 8, 0.15f, 0.4f);
        }
    }

    void swing(int type, float u, float y, float size, int shape, boolean right, boolean heavy) {
        if (!enabled()) return;
        Look look = look(TypeIds.name(type));
        // Type 0 gives a sparse swing. Example: a typed heavy swing at amount 1 spawns round(12 *
        // 1.5) = 18 particles.
        int count = Math.round((type == 0 ? 4 : 12) * (heavy ? 1.5f : 1f) * amount());
        for (int i = 0; i < count; i++) {
            double angle;
            // Shape 1 throws particles upward, 2 downward and 3 to both sides; any other shape
            // throws them toward the facing side given by right.
            switch (shape) {
                case 1 -> angle = (Math.PI / 2) + (random.nextDouble() - 0.5) * 1.2;
                case 2 -> angle = (-Math.PI / 2) + (random.nextDouble() - 0.5) * 1.2;
                case 3 -> angle = (random.nextBoolean() ? 0 : Math.PI) + (random.nextDouble() - 0.5) * 0.9;
                default -> angle = (right ? 0 : Math.PI) + (random.nextDouble() - 0.5) * 1.1;
            }
            float power = (heavy ? 0.32f : 0.22f) * (0.4f + random.nextFloat() * 0.8f);
            float spread = size * 0.3f;
            typed(look, u + (random.nextFloat() - 0.5f) * spread, y + (random.nextFloat() - 0.5f) * spread,
                    (float) Math.cos(angle) * power, (float) Math.sin(angle) * power,
                    (type == 0 ? 0.3f : 0.5f) * (0.7f + random.nextFloat() * 0.6f),
                    7 + random.nextInt(7));
        }
        if (heavy) shock(u, y, size * 0.4f, size * 1.2f, look.accentColor, 5);
    }

    void hit(int type, float u, float y, float damage, float speed) {
        if (!enabled()) return;
        Look look = look(TypeIds.name(type));
        // A hit counts as heavy at 12 damage or more, or above 0.9 speed.
        boolean heavy = damage >= 12 || speed > 0.9f;
        // Example damage 10, speed 0.5: min(40, 8 + 16) = 24 burst particles, then min(16, 4 + 6)
        // = 10 sparks and a white ring growing to 1.6.
        burst(look, u, y, Math.min(40, 8 + (int) (damage * 1.6f)), 0.2f + speed * 0.28f,
                type == 0 ? 0.35f : 0.55f);
        sparks(u, y, Math.min(16, 4 + (int) (damage * 0.6f)), 0.3f + speed * 0.3f, look.from);
        shock(u, y, 0.3f, Math.min(2.2f, 1.0f + damage * 0.06f), 0xFFFFFF, 5);
        if (heavy) {
            shock(u, y, 0.5f, Math.min(3.2f, 2.0f + damage * 0.06f), look.from, 8);
            // Heavy hits add aimed white streaks that fly out at 0.7 blocks per tick.
            int streaks = Math.round(10 * amount());
            for (int i = 0; i < streaks; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                Particle streak = add(STREAK, u, y, (float) Math.cos(angle) * 0.7f, (float) Math.sin(angle) * 0.7f,
                        1.2f, 0.4f, 6, 0xFFFFFF, look.from);
                streak.aimed = true;
                streak.glow = true;
            }
        }
    }

    void blocked(float u, float y, int color) {
        if (!enabled()) return;
        shock(u, y, 0.8f, 2.4f, color, 6);
        sparks(u, y, 8, 0.3f, color);
    }

    void boost(int type, float u, float y) {
        if (!enabled()) return;
        Look look = look(TypeIds.name(type));
        shock(u, y, 0.5f, 2.6f, look.from, 9);
        int count = Math.round(18 * amount());
        for (int i = 0; i < count; i++) {
            float offset = (random.nextFloat() - 0.5f) * 1.6f;
            Particle rising = typed(look, u + offset, y - 0.6f + random.nextFloat() * 0.6f, 0f,
                    0.08f + random.nextFloat() * 0.1f, 0.4f, 14 + random.nextInt(8));
            rising.gravity = -0.004f;
            rising.drag = 0.97f;
        }
    }

    /**
     * The largest effect: two wide rings, 40 sparks scaled by amount, and up to 24 long aimed
     * streaks that slow by 6% per tick.
     */
    void knockOut(float u, float y, int color) {
        if (!enabled()) return;
        shock(u, y, 1.0f, 9.0f, color, 12);
        shock(u, y, 0.5f, 6.0f, 0xFFFFFF, 9);
        sparks(u, y, 40, 0.9f, color);
        int streaks = Math.round(24 * amount());
        for (int i = 0; i < streaks; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            Particle streak = add(STREAK, u, y, (float) Math.cos(angle) * 1.1f, (float) Math.sin(angle) * 1.1f,
                    2.2f, 0.6f, 10 + random.nextInt(6), 0xFFFFFF, color);
            streak.aimed = true;
            streak.glow = true;
            streak.drag = 0.94f;
        }
    }

    /**
     * Advances all particles and shots by one tick, then spawns per-fighter effects. It must run
     * before render draws the next frame, since render extrapolates from these positions with
     * partialTick.
     */
    void tick(ClientMatch match) {
        StatePayload state = match.state;

        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            particle.age++;
            // Age rises before the check, so a particle with life L is moved L times and removed
            // on the tick its age reaches L + 1.
            if (particle.age > particle.life) {
                iterator.remove();
                continue;
            }
            // Position moves by the old velocity first; then drag scales both components and
            // gravity is subtracted from vertical speed.
            particle.u += particle.vu;
            particle.y += particle.vy;
            particle.vu *= particle.drag;
            particle.vy = particle.vy * particle.drag - particle.gravity;
            particle.turn += particle.spin;
        }

        for (Iterator<Shot> it = shots.values().iterator(); it.hasNext(); ) {
            Shot shot = it.next();
            shot.age++;
            shot.u += shot.du;
            shot.y += shot.dy;
            // A shot that runs out of ticks is dropped silently, with no end burst.
            if (--shot.ticksLeft <= 0) {
                it.remove();
                continue;
            }
            // The body is redrawn every tick as 2-tick particles, so it follows the shot without
            // any particle being moved.
            if (enabled() && shot.size > 0) {
                Particle core = typed(shot.look, shot.u, shot.y, 0, 0, shot.size * 1.1f, 2);
                core.glow = true;
                core.drag = 1f;
                core.gravity = 0;
                Particle heart = add(ORB, shot.u, shot.y, 0, 0, shot.size * 0.6f, shot.size * 0.5f, 2,
                        0xFFFFFF, shot.look.from);
                heart.glow = true;
            }
            if (enabled()) {
                int trail = Math.max(1, Math.round(3 * amount()));
                for (int i = 0; i < trail; i++) {
                    // Trail particles are spread back along the last tick's path and drift
                    // backward at 12% of the shot's speed.
                    float back = random.nextFloat();
                    Particle left = typed(shot.look, shot.u - shot.du * back + (random.nextFloat() - 0.5f) * 0.3f,
                            shot.y - shot.dy * back + (random.nextFloat() - 0.5f) * 0.3f,
                            -shot.du * 0.12f + (random.nextFloat() - 0.5f) * 0.05f,
                            -shot.dy * 0.12f + (random.nextFloat() - 0.5f) * 0.05f,
                            0.45f * (0.7f + random.nextFloat() * 0.6f), 7 + random.nextInt(6));
                    left.drag = 0.92f;
                }
            }
        }

        // Per-fighter effects need a live state outside the waiting phase and a loaded level.
        if (state == null || !enabled() || state.phase() == ClientMatch.WAITING) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        for (StatePayload.FighterView fighter : state.fighters()) {
            int seat = fighter.seat();
            // Only seats 0 to 3 have a lastSeen slot; others are skipped.
            if (seat < 0 || seat >= lastSeen.length) continue;
            // Eliminated fighters and negative entity ids count as absent, which clears the seat's
            // last position.
            Entity entity = fighter.eliminated() || fighter.entityId() < 0 ? null
                    : minecraft.level.getEntity(fighter.entityId());
            if (entity == null) {
                lastSeen[seat] = null;
                continue;
            }
            Vec3 center = entity.getBoundingBox().getCenter();
            // Projects the world position onto the stage's right axis, relative to the stage
            // centre, to get u.
            float u = (float) ((center.x - state.centerX()) * state.rightX()
                    + (center.z - state.centerZ()) * state.rightZ());
            float y = (float) (center.y - state.floorY());
            int color = SmashHud.playerColor(seat);

            // Every second tick a fighter on a platform sheds a falling spark below its feet.
            if (fighter.platform() && match.age % 2 == 0) {
                Particle mote = add(SPARK, u + (random.nextFloat() - 0.5f) * 1.6f,
                        y - entity.getBbHeight() / 2f - 0.3f, 0, -0.03f - random.nextFloat() * 0.05f,
                        0.35f, 0.05f, 9 + random.nextInt(5), 0xFFFFFF, color);
                mote.glow = true;
                mote.drag = 1f;
            }

            // Invulnerable fighters twinkle every third tick within an area somewhat larger than
            // their hitbox.
            if (fighter.invulnerable() > 0 && match.age % 3 == 0) {
                Particle twinkle = add(STAR, u + (random.nextFloat() - 0.5f) * entity.getBbWidth() * 1.5f,
                        y + (random.nextFloat() - 0.5f) * entity.getBbHeight() * 1.2f, 0, 0.01f,
                        0.32f, 0.05f, 8, 0xFFFFFF, 0xFFF3B0);
                twinkle.glow = true;
            }

            if (fighter.charge() > 0) {
                // Example: full charge at amount 1 draws 4 motes per tick. They converge over 6
                // ticks like the CHARGE pattern.
                int drawn = 1 + Math.round(fighter.charge() * 3 * amount());
                for (int i = 0; i < drawn; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    float reach = 1.3f + random.nextFloat() * 0.6f;
                    Particle mote = add(SPARK,
                            u + (float) Math.cos(angle) * reach, y + (float) Math.sin(angle) * reach,
                            (float) -Math.cos(angle) * reach / 6f, (float) -Math.sin(angle) * reach / 6f,
                            0.25f + fighter.charge() * 0.35f, 0.1f, 6, 0xFFFFFF, 0xFFE14A);
                    mote.glow = true;
                    mote.drag = 1f;
                }
                // A fully charged fighter also pulses a gold ring every fourth tick.
                if (fighter.charge() >= 0.999f && match.age % 4 == 0) {
                    shock(u, y, 0.6f, 2.2f, 0xFFE14A, 5);
                }
            }

            float[] before = lastSeen[seat];
            if (before != null) {
                // Distance moved since last tick, in blocks.
                float moved = (float) Math.hypot(u - before[0], y - before[1]);
                // Moves between 0.6 and 2.5 blocks per tick leave smoke puffs along the path;
                // faster moves add sparks, and jumps of 2.5 or more leave nothing.
                if (moved > 0.6f && moved < 2.5f) {
                    int puffs = Math.max(1, Math.round(2 * amount()));
                    for (int i = 0; i < puffs; i++) {
                        float back = random.nextFloat();
                        Particle smoke = add(PUFF, Mth.lerp(back, u, before[0]), Mth.lerp(back, y, before[1]),
                                (random.nextFloat() - 0.5f) * 0.04f, 0.01f + random.nextFloat() * 0.03f,
                                0.45f, 0.8f, 8 + random.nextInt(5), 0xFFFFFF, color);
                        smoke.alpha = 0.5f;
                        smoke.turn = 0f;
                    }
                    if (moved > 0.85f) sparks(u, y, 2, 0.15f, color);
                }
            }
            // The array is allocated once per seat and then updated in place.
            if (before == null) {
                lastSeen[seat] = new float[]{u, y};
            } else {
                before[0] = u;
                before[1] = y;
            }
        }
    }

    /**
     * Draws the effect layer in order: shields, halos, normal particles, glowing particles, the
     * ball, then shots. Later layers appear on top.
     */
    void render(GuiGraphics graphics, ClientMatch match, int width, int height, float partialTick) {
        StatePayload state = match.state;
        if (state == null || !enabled()) return;
        RenderSystem.enableBlend();

        shields(graphics, match, width, height, partialTick);
        halos(graphics, match, width, height, partialTick);

        // Non-glow particles use standard alpha blending; glow particles then use additive
        // blending, so overlaps brighten.
        RenderSystem.defaultBlendFunc();
        for (Particle particle : particles) {
            if (!particle.glow) draw(graphics, state, particle, width, height, partialTick);
        }
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        for (Particle particle : particles) {
            if (particle.glow) draw(graphics, state, particle, width, height, partialTick);
        }

        // The ball and shots below are still drawn with the additive blend set for glow particles.
        if (match.ball) {
            float u = match.ballU + match.ballDu * partialTick;
            float y = match.ballY + match.ballDy * partialTick;
            float time = match.ballAge + partialTick;
            // The ball pulses 12% at rest and swells by up to 35% more with its hit flash.
            float pulse = 1f + 0.12f * Mth.sin(time * 0.5f) + match.ballHitFlash * 0.35f;
            // The hue cycles once every 50 ticks; the second colour is a third of the wheel ahead.
            int rainbow = Mth.hsvToRgb((time * 0.02f) % 1f, 0.75f, 1f);
            int rainbow2 = Mth.hsvToRgb((time * 0.02f + 0.33f) % 1f, 0.75f, 1f);
            sprite(graphics, state, ORB, u, y, 3.2f * pulse, 0f, rainbow,
                    0.3f + match.ballHitFlash * 0.4f, width, height);
            sprite(graphics, state, RING, u, y, 2.4f * pulse, time * 8f, rainbow2, 0.85f, width, height);
            sprite(graphics, state, RING, u, y, 1.9f * pulse, -time * 6f, rainbow, 0.5f, width, height);
        }

        for (Shot shot : shots.values()) {
            float u = shot.u + shot.du * partialTick;
            float y = shot.y + shot.dy * partialTick;
            float pulse = 1f + 0.15f * Mth.sin((shot.age + partialTick) * 1.3f);
            sprite(graphics, state, ORB, u, y, 1.5f * pulse, 0f, shot.look.from, 0.85f, width, height);
            sprite(graphics, state, ORB, u, y, 0.8f * pulse, 0f, 0xFFFFFF, 1f, width, height);
            // Direction of travel in the same screen-rotation convention as draw's aimed
            // particles.
            float heading = (float) Math.toDegrees(Math.atan2(-shot.dy, shot.du));
            sprite(graphics, state, shot.look.shape, u, y, 0.95f,
                    shot.look.spins ? (shot.age + partialTick) * 30f : heading + 90f,
                    shot.look.accentColor, 1f, width, height);
        }
        // Resets the tint and blend so later GUI drawing is not coloured or additive.
        graphics.setColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
    }

    private void draw(GuiGraphics graphics, StatePayload state, Particle particle,
                      int width, int height, float partialTick) {
        // Fraction of life elapsed, including the partial tick, clamped to 0..1.
        float progress = Mth.clamp((particle.age + partialTick) / particle.life, 0f, 1f);
        float size = Mth.lerp(progress, particle.size, particle.sizeEnd);
        float turn = particle.aimed
                ? (float) Math.toDegrees(Math.atan2(-particle.vy, particle.vu))
                : particle.turn + particle.spin * partialTick;
        // Fully opaque for the first 60% of life, then fading linearly to zero. At progress 0.8
        // the alpha is halved.
        float alpha = particle.alpha * (progress < 0.6f ? 1f : 1f - (progress - 0.6f) / 0.4f);
        // Position is extrapolated by one partial tick of velocity, without drag or gravity.
        sprite(graphics, state, particle.shape, particle.u + particle.vu * partialTick,
                particle.y + particle.vy * partialTick, size, turn,
                SmashHud.blend(particle.from, particle.to, progress), alpha, width, height);
    }

    private void sprite(GuiGraphics graphics, StatePayload state, int shape, float u, float y,
                        float blocks, float degrees, int rgb, float alpha, int width, int height) {
        // Skips sprites too faint or too small to matter.
        if (alpha <= 0.02f || blocks <= 0.01f) return;
        float[] at = SmashCamera.project(
                state.centerX() + state.rightX() * u, state.floorY() + y, state.centerZ() + state.rightZ() * u,
                width, height);
        // Skips points that do not project, or that land more than 64 pixels outside the screen.
        if (at == null || at[0] < -64 || at[0] > width + 64 || at[1] < -64 || at[1] > height + 64) return;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(at[0], at[1], 0);
        if (degrees != 0) pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        // Scales the 32-pixel cell so the sprite spans blocks times at[2] pixels.
        float scale = blocks * at[2] / CELL;
        pose.scale(scale, scale, 1f);
        graphics.setColor((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                Mth.clamp(alpha, 0f, 1f));
        // Draws the cell centred on the projected point, which is also the rotation centre.
        graphics.blit(ATLAS, -CELL / 2, -CELL / 2, (shape % 4) * CELL, (shape / 4) * CELL, CELL, CELL,
                ATLAS_WIDTH, ATLAS_HEIGHT);
        pose.popPose();
    }

    /**
     * Draws each shielding fighter's bubble as a tinted orb plus a spinning ring, using standard
     * blending.
     */
    private void shields(GuiGraphics graphics, ClientMatch match, int width, int height, float partialTick) {
        StatePayload state = match.state;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        RenderSystem.defaultBlendFunc();
        for (StatePayload.FighterView fighter : state.fighters()) {
            if (!fighter.shielding() || fighter.eliminated() || fighter.entityId() < 0) continue;
            Entity entity = minecraft.level.getEntity(fighter.entityId());
            if (entity == null) continue;
            Vec3 feet = entity.getPosition(partialTick);
            float u = (float) ((feet.x - state.centerX()) * state.rightX()
                    + (feet.z - state.centerZ()) * state.rightZ());
            float y = (float) (feet.y + entity.getBbHeight() / 2f - state.floorY());
            float body = Math.max(entity.getBbWidth(), entity.getBbHeight());
            // The bubble shrinks with shield strength. For a 1.8-block body it is 3.24 at full
            // shield and 1.62 at empty.
            float bubble = body * (0.9f + 0.9f * fighter.shield());
            float time = match.age + partialTick;
            // Below a quarter shield the bubble flickers between 10% and 100% opacity.
            float flicker = fighter.shield() < 0.25f ? 0.55f + 0.45f * Mth.sin(time * 1.9f) : 1f;
            int color = SmashHud.playerColor(fighter.seat());
            sprite(graphics, state, ORB, u, y, bubble * 1.25f, 0f, color, 0.5f * flicker, width, height);
            sprite(graphics, state, RING, u, y, bubble * 1.15f, time * 6f,
                    SmashHud.blend(color, 0xFFFFFF, 0.5f), 0.9f * flicker, width, height);
        }
    }

    /**
     * Draws additive glows: a coloured pad under fighters on a platform and a pulsing white aura
     * around invulnerable ones.
     */
    private void halos(GuiGraphics graphics, ClientMatch match, int width, int height, float partialTick) {
        StatePayload state = match.state;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        for (StatePayload.FighterView fighter : state.fighters()) {
            if (fighter.invulnerable() <= 0 && !fighter.platform()) continue;
            if (fighter.eliminated() || fighter.entityId() < 0) continue;
            Entity entity = minecraft.level.getEntity(fighter.entityId());
            if (entity == null) continue;
            Vec3 feet = entity.getPosition(partialTick);
            float u = (float) ((feet.x - state.centerX()) * state.rightX()
                    + (feet.z - state.centerZ()) * state.rightZ());
            float low = (float) (feet.y - state.floorY());
            float time = match.age + partialTick;
            if (fighter.platform()) {
                sprite(graphics, state, ORB, u, low - 0.35f, 2.6f, 0f,
                        SmashHud.playerColor(fighter.seat()), 0.55f + 0.15f * Mth.sin(time * 0.5f),
                        width, height);
            }
            if (fighter.invulnerable() > 0) {
                float body = Math.max(entity.getBbWidth(), entity.getBbHeight());
                // The aura pulses faster once 20 or fewer invulnerable ticks remain.
                float pulse = 0.5f + 0.5f * Mth.sin(time * (fighter.invulnerable() <= 20 ? 1.7f : 0.6f));
                sprite(graphics, state, ORB, u, low + entity.getBbHeight() / 2f, body * 1.5f, 0f, 0xFFFFFF,
                        0.12f + 0.32f * pulse, width, height);
            }
        }
        graphics.setColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Drops all particles and shots at once; lastSeen is left as it is.
     */
    void clear() {
        particles.clear();
        shots.clear();
    }
}
