package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import es.selritec.cobblesmash.net.Effects;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.TypeIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Client-side particle effects drawn over the match: typed bursts, projectiles with
 * trails, shock rings, the ball and per-fighter auras. Particles are sprites from an
 * atlas with gravity, drag and size interpolation; glowing ones are drawn additively.
 * When custom effects are disabled nothing is spawned or drawn.
 */
public final class Fx {

	private static final class_2960 ATLAS = class_2960.method_60655("cobblesmash", "textures/gui/particles.png");
	/**
	 * Twelve 32 px cells in a 4×3 grid fill the 128×96 atlas.
	 */
	private static final int CELL = 32;
	private static final int ATLAS_WIDTH = 128;
	private static final int ATLAS_HEIGHT = 96;

	// Atlas cells, four per row.
	static final int ORB = 0;
	static final int SPARK = 1;
	static final int FLAME = 2;
	static final int DROP = 3;
	static final int LEAF = 4;
	static final int BOLT = 5;
	static final int SHARD = 6;
	static final int PUFF = 7;
	static final int RING = 8;
	static final int ROCK = 9;
	static final int STAR = 10;
	static final int STREAK = 11;

	/**
	 * shape and accent are atlas cells. Particles blend from "from" to "to" over their life, and
	 * accent flecks start at accentColor.
	 */
	private record Look(int shape, int accent, int from, int to, int accentColor, float gravity, boolean glow,
			boolean spins) {}

	/**
	 * PLAIN is used for a null or unknown element and for any style id missing from STYLES.
	 */
	private static final Look PLAIN = new Look(1, 10, 0xFFFFFF, 0xFFE9A8, 0xFFFFFF, 0f, true, true);

	private static final Map<String, Look> LOOKS = Map.ofEntries(
			Map.entry("normal", new Look(10, 1, 0xFFFFFF, 0xD8D2B0, 0xFFFFFF, 0f, true, true)),
			Map.entry("fire", new Look(2, 1, 0xFFD23C, 0xE8412A, 0xFFF2B0, -0.012f, true, false)),
			Map.entry("water", new Look(3, 8, 0x9AD4FF, 0x3B7BE0, 0xE0F4FF, 0.03f, false, false)),
			Map.entry("electric", new Look(5, 1, 0xFFF36B, 0xFFC400, 0xFFFFFF, 0f, true, true)),
			Map.entry("grass", new Look(4, 1, 0x9BE86A, 0x3F9A3A, 0xD8FFB0, 0.01f, false, true)),
			Map.entry("ice", new Look(6, 10, 0xE6FBFF, 0x7FD0E8, 0xFFFFFF, 0.012f, true, true)),
			Map.entry("fighting", new Look(10, 8, 0xFF8A4A, 0xC22E28, 0xFFE0B0, 0f, true, true)),
			Map.entry("poison", new Look(0, 7, 0xD070E0, 0x7A2A8A, 0xF0B0FF, -0.008f, false, false)),
			Map.entry("ground", new Look(9, 7, 0xE2BF65, 0x8A6A30, 0xF2E0B0, 0.035f, false, true)),
			Map.entry("flying", new Look(11, 7, 0xFFFFFF, 0xA98FF3, 0xE8E0FF, 0f, false, false)),
			Map.entry("psychic", new Look(8, 10, 0xFF8FC0, 0xF95587, 0xFFE0F0, 0f, true, true)),
			Map.entry("bug", new Look(4, 1, 0xD0E040, 0x7A9A1A, 0xF0FFA0, 0.006f, false, true)),
			Map.entry("rock", new Look(9, 6, 0xC8B878, 0x7A6A3A, 0xE8E0C0, 0.04f, false, true)),
			Map.entry("ghost", new Look(7, 0, 0x9A7AD0, 0x3A2A5A, 0xD0B0FF, -0.01f, false, false)),
			Map.entry("dragon", new Look(2, 10, 0x9A7AFF, 0x4A2AE0, 0xD0C0FF, -0.008f, true, false)),
			Map.entry("dark", new Look(7, 6, 0x5A4A5A, 0x1A141A, 0xE5484D, 0f, false, false)),
			Map.entry("steel", new Look(6, 1, 0xE8E8F2, 0x8A8AA0, 0xFFFFFF, 0.02f, false, true)),
			Map.entry("fairy", new Look(10, 0, 0xFFC0E0, 0xD685AD, 0xFFFFFF, -0.004f, true, true))
	);

	/** Particle looks selected by an effect's style id. */
	private static final Map<Integer, Look> STYLES = Map.of(
			1, new Look(5, 1, 0xFFF36B, 0xFFC400, 0xFFFFFF, 0f, true, true),
			2, new Look(2, 1, 0xFFD23C, 0xE8412A, 0xFFF2B0, -0.014f, true, false),
			3, new Look(3, 8, 0xBFE6FF, 0x3B7BE0, 0xFFFFFF, 0.03f, false, false),
			4, new Look(4, 1, 0x9BE86A, 0x2F8A3A, 0xF4FFB0, 0.008f, false, true),
			5, new Look(0, 1, 0xA8CCFF, 0x2A4FE0, 0xFFFFFF, -0.008f, true, true),
			6, new Look(7, 0, 0xB98AF0, 0x2A1240, 0xF05AC8, -0.006f, false, false),
			7, new Look(7, 9, 0xF4ECDA, 0x9A8A6A, 0xFFFFFF, 0.02f, false, true),
			8, new Look(10, 0, 0xFFD6F2, 0xB8A0FF, 0xFFFFFF, -0.01f, true, true)
	);

	private static Look styleLook(int style) {
		return STYLES.getOrDefault(style, PLAIN);
	}

	private static final class Particle {
		int shape;
		int from;
		int to;
		int age;
		int life;
		float u;
		float y;
		float vu;
		float vy;
		float gravity;
		float drag = 0.90f;
		float size;
		float sizeEnd;
		float turn;
		float spin;
		float alpha = 1f;
		boolean glow;
		boolean aimed; // streaks point along their velocity
	}

	private static final class Shot {
		final Look look;
		float u;
		float y;
		float du;
		float dy;
		int ticksLeft;
		int age;
		float size; // size cue (0 = none)
		Shot(Look look, float u, float y, float du, float dy, int ticksLeft) {
			this.look = look;
			this.u = u;
			this.y = y;
			this.du = du;
			this.dy = dy;
			this.ticksLeft = ticksLeft;
		}
	}

	private final List<Particle> particles = new ArrayList<>();
	/**
	 * Shots are keyed by the low 16 bits of their id.
	 */
	private final Map<Integer, Shot> shots = new HashMap<>();
	private final Random random = new Random();
	/**
	 * This holds the last arena position (u, y) of each of four seats, used for motion dust.
	 */
	private final float[][] lastSeen = new float[4][];

	private static Look look(String elementId) {
		return elementId == null ? PLAIN : LOOKS.getOrDefault(elementId, PLAIN);
	}

	private float amount() {
		// Amount is clamped to 0..3, and every spawn count scales by it.
		return class_3532.method_15363(SmashClient.config.effectsAmount, 0f, 3f);
	}

	private boolean enabled() {
		return SmashClient.config.customEffects;
	}

	/** Particle cap: overflow particles are silently dropped so effects stay bounded. */
	private static final int MAX_PARTICLES = 900;

	private Particle add(int shape, float u, float y, float vu, float vy, float size, float sizeEnd, int life, int from, int to) {
		// At the cap a detached Particle is returned instead of null, so callers can still set its
		// fields. It is never added to the list, so it is neither ticked nor drawn.
		if (this.particles.size() >= MAX_PARTICLES) return new Particle();
		Particle particle = new Particle();
		particle.shape = shape;
		particle.u = u;
		particle.y = y;
		particle.vu = vu;
		particle.vy = vy;
		particle.size = size;
		particle.sizeEnd = sizeEnd;
		particle.life = Math.max(1, life);
		particle.from = from;
		particle.to = to;
		particle.turn = this.random.nextFloat() * 360f;
		this.particles.add(particle);
		return particle;
	}

	/** A typed particle: shape by the element's look, with occasional accent flecks. */
	private Particle typed(Look l, float u, float y, float vu, float vy, float size, int life) {
		// One particle in four is an accent fleck.
		boolean accent = this.random.nextFloat() < 0.25f;
		// Particles shrink over life: glowing ones to 20% of their start size, others to 50%.
		Particle p = add(accent ? l.accent : l.shape, u, y, vu, vy, size, size * (l.glow ? 0.2f : 0.5f), life,
				accent ? l.accentColor : l.from, l.to);
		p.gravity = l.gravity;
		// Accent flecks glow when the accent shape is a spark, even on non-glowing looks.
		p.glow = l.glow || (accent && l.accent == SPARK);
		p.spin = l.spins ? (this.random.nextFloat() - 0.5f) * 40f : 0f;
		// Non-spinning looks drop the random turn and sit upright, except orb (0), puff (7) and
		// ring (8). Those keep their random turn because they look the same at any angle. Streaks
		// (11) instead point along their velocity.
		if (!l.spins && p.shape != 0 && p.shape != 7 && p.shape != 8) {
			p.aimed = p.shape == 11;
			p.turn = 0f;
		}
		return p;
	}

	private void burst(Look l, float u, float y, int count, float speed, float size) {
		// The count scales by amount (0 to 3), so an amount of 0 spawns nothing. For example 10 ×
		// 1.5 = 15 particles.
		count = Math.round(count * amount());
		for (int i = 0; i < count; i++) {
			double angle = this.random.nextDouble() * Math.PI * 2;
			float s = speed * (0.35f + this.random.nextFloat() * 0.75f);
			typed(l, u, y, (float) Math.cos(angle) * s, (float) Math.sin(angle) * s,
					size * (0.6f + this.random.nextFloat() * 0.7f), 8 + this.random.nextInt(9));
		}
	}

	/** Expanding ring shock. */
	private void shock(float u, float y, float fromSize, float toSize, int color, int life) {
		Particle ring = add(RING, u, y, 0f, 0f, fromSize, toSize, life, color, color);
		ring.glow = true;
		ring.drag = 1f;
		ring.turn = 0f;
	}

	/** Bright sparks flung out from a point. */
	private void sparks(float u, float y, int count, float speed, int color) {
		count = Math.round(count * amount());
		for (int i = 0; i < count; i++) {
			double angle = this.random.nextDouble() * Math.PI * 2;
			float s = speed * (0.4f + this.random.nextFloat() * 0.8f);
			Particle p = add(SPARK, u, y, (float) Math.cos(angle) * s, (float) Math.sin(angle) * s,
					0.3f + this.random.nextFloat() * 0.3f, 0.05f, 6 + this.random.nextInt(7),
					0xFFFFFF, color);
			p.glow = true;
			p.spin = (this.random.nextFloat() - 0.5f) * 30f;
		}
	}

	// --- Projectiles ------------------------------------------------------------

	/**
	 * A projectile entering the arena. The low 16 bits of id key the shot and the
	 * bits above carry its lifetime in ticks. flags holds the type id (bits 0-7), an
	 * optional style (bits 8-15, 0 = none) and a size cue in tenths (bits 16-23).
	 */
	void shot(int id, int flags, float u, float y, float du, float dy) {
		if (!enabled()) return;
		int style = (flags >>> 8) & 0xFF;
		// A non-zero style wins over the type id in the low byte.
		Look l = style != 0 ? styleLook(style) : look(TypeIds.name(flags & 0xFF));
		// Lifetime is the id's high bits, at least 2, plus 4 ticks of grace. For example id
		// 0x00140007 keys shot 7 and lives max(2, 20) + 4 = 24 ticks.
		Shot shot = new Shot(l, u, y, du, dy, Math.max(2, id >>> 16) + 4);
		// The size cue is in tenths, doubled: a byte of 15 gives 1.5 × 2 = 3.0. A byte of 0 gives
		// 0, which turns off the core drawn in tick.
		shot.size = ((flags >>> 16) & 0xFF) / 10f * 2f;
		this.shots.put(id & 0xFFFF, shot);
		// Launch flash: a burst plus an expanding shock ring.
		burst(l, u, y, 10, 0.22f, 0.5f);
		shock(u, y, 0.4f, 1.6f, l.accentColor, 5);
	}

	void shotMoved(int id, float u, float y, float du, float dy) {
		Shot shot = this.shots.get(id & 0xFFFF);
		if (shot != null) {
			shot.u = u;
			shot.y = y;
			shot.du = du;
			shot.dy = dy;
		}
	}

	// --- Styled event effects ---------------------------------------------------

	/**
	 * Renders an event effect. The packed effect id selects the look (style) and the
	 * pattern (shape); radius scales the pattern and heading, in degrees, orients
	 * beams and fans.
	 */
	void effect(int effect, float u, float y, float radius, float heading) {
		if (!enabled()) return;
		Look l = styleLook(Effects.style(effect));
		float a = amount();
		switch (Effects.shape(effect)) {
			case 0: { // a shard burst plus shock rings
				// The count grows 9 per unit of radius, capped at 46, so radius 4 already hits the
				// cap.
				burst(l, u, y, Math.min(46, 10 + (int) (radius * 9f)), 0.12f + radius * 0.07f, 0.35f + radius * 0.12f);
				shock(u, y, radius * 0.3f, radius * 1.1f, l.accentColor, 6);
				// A second, white ring is added only on large effects.
				if (radius >= 2f) shock(u, y, radius * 0.2f, radius * 0.8f, 0xFFFFFF, 4);
				break;
			}
			case 1: { // a tapered beam along the heading
				double rad = Math.toRadians(heading);
				float fu = (float) Math.cos(rad);
				float fy = (float) Math.sin(rad);
				// Turn angles are the negated arena angle, matching draw's aimed case, which uses
				// atan2(-vy, vu).
				float turn = -heading;
				// Amount is capped at 1 here, so beams never get denser than one particle per 0.16
				// units, and there are at least 4 steps. Radius 2 gives round(12.5) = 13 steps.
				int steps = Math.max(4, Math.round(radius / 0.16f * Math.min(1f, a)));
				for (int i = 0; i <= steps; i++) {
					// Each step is jittered by up to half a step. Dividing by steps + 0.5 keeps d
					// at or below radius.
					float d = radius * (i + this.random.nextFloat() * 0.5f) / (steps + 0.5f);
					// The beam widens from 40% at the origin. The 0.1 floor avoids dividing by
					// zero at radius 0.
					float width = 0.12f * (0.4f + d / Math.max(0.1f, radius));
					float side = (this.random.nextFloat() - 0.5f) * width;
					boolean core = this.random.nextFloat() < 0.15f && (l.accent == SPARK || l.accent == STAR);
					int shape = core ? l.accent : l.shape;
					Particle p = add(shape, u + fu * d - fy * side, y + fy * d + fu * side,
							fu * 0.1f, fy * 0.1f, 0.34f + this.random.nextFloat() * 0.14f, 0.18f, 3 + this.random.nextInt(2),
							core ? l.accentColor : l.from, l.to);
					p.glow = l.glow || core;
					p.drag = 0.85f;
					// Fixed shapes are set across the beam (+90), except streaks, which lie along
					// it.
					p.turn = l.spins || core ? this.random.nextFloat() * 360f : turn + (shape == 11 ? 0f : 90f);
					p.spin = l.spins ? (this.random.nextFloat() - 0.5f) * 30f : 0f;
				}
				// Glowing core: a few bright beads along the beam line.
				int beads = Math.max(2, Math.round(radius / 0.4f));
				for (int i = 0; i < beads; i++) {
					// Beads sit at the middle of equal segments: 0.2, 0.6, … of radius for radius
					// 2.
					float d = radius * (i + 0.5f) / beads;
					Particle bead = add(STREAK, u + fu * d, y + fy * d, 0f, 0f, radius / beads * 1.3f, radius / beads,
							2, l.accentColor, l.from);
					bead.glow = l.glow;
					bead.alpha = l.glow ? 0.8f : 0.55f;
					bead.turn = turn;
					bead.drag = 1f;
				}
				// Impact sparks at the beam tip.
				int sparks = Math.max(1, Math.round(4 * a));
				for (int i = 0; i < sparks; i++) {
					// Tip sparks spread ±0.7 rad about the heading.
					double ang = rad + (this.random.nextDouble() - 0.5) * 1.4;
					float s = 0.08f + this.random.nextFloat() * 0.1f;
					Particle p = add(l.shape, u + fu * radius, y + fy * radius, (float) Math.cos(ang) * s, (float) Math.sin(ang) * s,
							0.26f + this.random.nextFloat() * 0.12f, 0.1f, 6 + this.random.nextInt(4), l.from, l.to);
					p.gravity = l.gravity;
					p.glow = l.glow;
					p.turn = l.spins ? this.random.nextFloat() * 360f : -(float) Math.toDegrees(ang) + 90f;
					p.spin = l.spins ? (this.random.nextFloat() - 0.5f) * 30f : 0f;
				}
				break;
			}
			case 2: { // a rising column of particles
				int count = Math.max(3, Math.round(radius / 0.25f));
				for (int i = 0; i <= count; i++) {
					float d = radius * i / count;
					Particle p = typed(l, u + (this.random.nextFloat() - 0.5f) * 0.5f, y + d,
							(this.random.nextFloat() - 0.5f) * 0.05f, 0.05f + this.random.nextFloat() * 0.06f,
							0.5f, 5 + this.random.nextInt(4));
					p.drag = 0.85f;
				}
				Particle streak = add(STREAK, u, y + radius / 2f, 0f, 0f, radius, radius, 3, 0xFFFFFF, l.from);
				streak.glow = true;
				streak.turn = -90f;
				streak.drag = 1f;
				shock(u, y, 0.4f, 1.8f, l.accentColor, 6);
				break;
			}
			case 3: { // a ring of particles spreading outward
				shock(u, y, radius * 0.2f, radius, l.from, 8);
				int spokes = Math.round(16 * a);
				for (int i = 0; i < spokes; i++) {
					// The floor of 1 guards the division; with 0 spokes the loop does not run at
					// all.
					double ang = 2 * Math.PI * i / Math.max(1, spokes);
					float size = radius / 2f;
					typed(l, u + (float) Math.cos(ang) * size * 0.6f, y + (float) Math.sin(ang) * size * 0.6f,
							(float) Math.cos(ang) * size * 0.08f, (float) Math.sin(ang) * size * 0.08f, 0.4f, 7);
				}
				break;
			}
			case 4: { // a few slowly drifting particles
				int bursts = Math.max(1, Math.round(2 * a));
				for (int i = 0; i < bursts; i++) {
					Particle p = typed(l, u + (this.random.nextFloat() - 0.5f) * radius * 0.6f,
							y + (this.random.nextFloat() - 0.5f) * radius * 0.6f,
							(this.random.nextFloat() - 0.5f) * 0.03f, (this.random.nextFloat() - 0.5f) * 0.03f,
							0.3f + radius * 0.25f, 6 + this.random.nextInt(5));
					p.drag = 0.9f;
				}
				break;
			}
			case 5: { // glowing motes drawn in toward the centre
				int lines = Math.max(1, Math.round(3 * a));
				for (int i = 0; i < lines; i++) {
					double ang = this.random.nextDouble() * Math.PI * 2;
					float reach = radius * (0.8f + this.random.nextFloat() * 0.4f);
					Particle streak = typed(l, u + (float) Math.cos(ang) * reach, y + (float) Math.sin(ang) * reach,
							-(float) Math.cos(ang) * reach / 6f, -(float) Math.sin(ang) * reach / 6f, 0.35f, 6);
					streak.drag = 1f;
					streak.gravity = 0f;
					streak.glow = true;
				}
				break;
			}
			case 6: { // swirling arms around the centre
				int arms = Math.max(2, Math.round(6 * a));
				float base = this.random.nextFloat() * 6.28f;
				for (int i = 0; i < arms; i++) {
					double ang = base + (2 * Math.PI * i / arms);
					float cosA = (float) Math.cos(ang);
					float sinA = (float) Math.sin(ang);
					Particle p = typed(l, u + cosA * radius, y + sinA * radius * 0.6f,
							-sinA * 0.18f, cosA * 0.11f, 0.42f, 6);
					p.drag = 0.95f;
				}
				break;
			}
			case 7: { // a drifting cloud with an occasional falling fleck
				int puffs = Math.max(2, Math.round(5 * a));
				for (int i = 0; i < puffs; i++) {
					Particle cloud = add(PUFF, u + (this.random.nextFloat() - 0.5f) * radius,
							y + (this.random.nextFloat() - 0.5f) * radius * 0.4f,
							(this.random.nextFloat() - 0.5f) * 0.02f, 0.005f,
							radius * 0.5f, radius * 0.7f, 10 + this.random.nextInt(6), l.from, l.to);
					cloud.alpha = 0.7f;
					cloud.drag = 0.95f;
				}
				if (this.random.nextFloat() < 0.6f) {
					typed(l, u + (this.random.nextFloat() - 0.5f) * radius, y, 0f, -0.03f, 0.35f, 6);
				}
				break;
			}
			case 8: { // a single rising bubble
				Particle bubble = add(this.random.nextBoolean() ? 0 : 10, u + (this.random.nextFloat() - 0.5f) * 0.3f, y + 0.1f,
						0.02f + this.random.nextFloat() * 0.02f, 0.035f, 0.25f, 0.5f, 18, l.from, l.to);
				bubble.drag = 0.98f;
				bubble.glow = true;
				break;
			}
			case 9: { // crescent of blades in the heading
				double rad = Math.toRadians(heading);
				// There are at least 5 blades, so blades - 1 below is never zero.
				int blades = Math.max(5, Math.round(11 * a));
				for (int i = 0; i < blades; i++) {
					// Spread the blades over a 150 degree fan.
					double ang = rad + ((i / (double) (blades - 1)) - 0.5) * Math.toRadians(150);
					float cosA = (float) Math.cos(ang);
					float sinA = (float) Math.sin(ang);
					Particle blade = typed(l, u + cosA * radius, y + sinA * radius, cosA * 0.05f, sinA * 0.05f, 0.5f, 6);
					blade.drag = 0.85f;
				}
				// Arc streak at the middle of the fan.
				Particle arc = add(STREAK, u + (float) Math.cos(rad) * radius, y + (float) Math.sin(rad) * radius, 0f, 0f, radius * 1.6f, radius * 1.2f, 4, 0xFFFFFF, l.from);
				arc.glow = true;
				arc.turn = -heading + 90f;
				arc.drag = 1f;
				break;
			}
			default: { // unknown shapes: a small burst
				burst(l, u, y, 10, 0.2f, 0.4f);
				break;
			}
		}
	}

	void shotEnded(int id, boolean hit, float u, float y) {
		Shot shot = this.shots.remove(id & 0xFFFF);
		// The shot is removed before the enabled check, so an ended shot leaves the map even when
		// effects are off.
		if (shot == null || !enabled()) return;
		if (hit) { // bright impact burst plus shock rings
			burst(shot.look, u, y, 26, 0.38f, 0.65f);
			shock(u, y, 0.5f, 3f, shot.look.from, 7);
			shock(u, y, 0.3f, 1.8f, 0xFFFFFF, 5);
		} else { // small fizzle
			burst(shot.look, u, y, 8, 0.15f, 0.4f);
		}
	}

	// --- Swings and impacts -----------------------------------------------------

	/** Particles thrown off a melee swing, with a shock ring on heavy swings. */
	void swing(int typeId, float u, float y, float size, int shape, boolean forehand, boolean crit) {
		if (!enabled()) return;
		Look l = look(TypeIds.name(typeId));
		// Type 0 throws 4 base particles instead of 12, and crits multiply by 1.5. For example 12
		// × 1.5 × 1 = 18.
		int blades = Math.round((typeId == 0 ? 4 : 12) * (crit ? 1.5f : 1f) * amount());
		for (int i = 0; i < blades; i++) {
			double ang = switch (shape) {
				case 1 -> Math.PI / 2 + (this.random.nextDouble() - 0.5) * 1.2; // upward
				case 2 -> -Math.PI / 2 + (this.random.nextDouble() - 0.5) * 1.2; // downward
				case 3 -> (this.random.nextBoolean() ? 0 : Math.PI) + (this.random.nextDouble() - 0.5) * 0.9; // both sides
				default -> (forehand ? 0 : Math.PI) + (this.random.nextDouble() - 0.5) * 1.1; // toward the facing side
			};
			float s = (crit ? 0.32f : 0.22f) * (0.4f + this.random.nextFloat() * 0.8f);
			float spread = size * 0.3f;
			typed(l, u + (this.random.nextFloat() - 0.5f) * spread, y + (this.random.nextFloat() - 0.5f) * spread,
					(float) Math.cos(ang) * s, (float) Math.sin(ang) * s,
					(typeId == 0 ? 0.3f : 0.5f) * (0.7f + this.random.nextFloat() * 0.6f), 7 + this.random.nextInt(7));
		}
		if (crit) shock(u, y, size * 0.4f, size * 1.2f, l.accentColor, 5);
	}

	/** Impact at a struck fighter: element spray scaled by damage and speed. */
	void hit(int typeId, float u, float y, float damage, float speed) {
		if (!enabled()) return;
		Look l = look(TypeIds.name(typeId));
		// Either heavy damage or high speed counts as a big hit and adds the outer ring and
		// comets.
		boolean big = damage >= 12 || speed > 0.9f;
		// For example damage 10 gives 8 + 16 = 24 particles; the count caps at 40 by damage 20.
		burst(l, u, y, Math.min(40, 8 + (int) (damage * 1.6f)), 0.2f + speed * 0.28f, typeId == 0 ? 0.35f : 0.55f);
		sparks(u, y, Math.min(16, 4 + (int) (damage * 0.6f)), 0.3f + speed * 0.3f, l.from);
		// The ring grows 0.06 per damage point and reaches its 2.2 cap at damage 20.
		shock(u, y, 0.3f, Math.min(2.2f, 1f + damage * 0.06f), 0xFFFFFF, 5);
		if (big) {
			shock(u, y, 0.5f, Math.min(3.2f, 2f + damage * 0.06f), l.from, 8);
			// Comet streaks flying off the impact point.
			int comets = Math.round(10 * amount());
			for (int i = 0; i < comets; i++) {
				double ang = this.random.nextDouble() * Math.PI * 2;
				Particle comet = add(STREAK, u, y, (float) Math.cos(ang) * 0.7f, (float) Math.sin(ang) * 0.7f,
						1.2f, 0.4f, 6, 0xFFFFFF, l.from);
				comet.aimed = true;
				comet.glow = true;
			}
		}
	}

	/** Shock ring and sparks where a hit was blocked. */
	void blocked(float u, float y, int colour) {
		if (!enabled()) return;
		shock(u, y, 0.8f, 2.4f, colour, 6);
		sparks(u, y, 8, 0.3f, colour);
	}

	/** Shock ring and rising typed particles for a boost. */
	void boost(int typeId, float u, float y) {
		if (!enabled()) return;
		Look l = look(TypeIds.name(typeId));
		shock(u, y, 0.5f, 2.6f, l.from, 9);
		int flecks = Math.round(18 * amount());
		for (int i = 0; i < flecks; i++) {
			Particle p = typed(l, u + (this.random.nextFloat() - 0.5f) * 1.6f,
					y - 0.6f + this.random.nextFloat() * 0.6f,
					0f, 0.08f + this.random.nextFloat() * 0.1f, 0.4f, 14 + this.random.nextInt(8));
			p.gravity = -0.004f;
			p.drag = 0.97f;
		}
	}

	/** The final blast at a knocked-out fighter. */
	void knockOut(float u, float y, int colour) {
		if (!enabled()) return;
		shock(u, y, 1f, 9f, colour, 12);
		shock(u, y, 0.5f, 6f, 0xFFFFFF, 9);
		sparks(u, y, 40, 0.9f, colour);
		int streaks = Math.round(24 * amount());
		for (int i = 0; i < streaks; i++) {
			double ang = this.random.nextDouble() * Math.PI * 2;
			Particle streak = add(STREAK, u, y, (float) Math.cos(ang) * 1.1f, (float) Math.sin(ang) * 1.1f,
					2.2f, 0.6f, 10 + this.random.nextInt(6), 0xFFFFFF, colour);
			streak.aimed = true;
			streak.glow = true;
			streak.drag = 0.94f;
		}
	}

	// --- Per tick ---------------------------------------------------------------

	void tick(ClientMatch m) {
		StatePayload s = m.state;
		// Particle update.
		Iterator<Particle> it = this.particles.iterator();
		while (it.hasNext()) {
			Particle p = it.next();
			// Age is bumped before the test, so a particle moves for exactly life ticks. With life
			// 1 it moves once and is removed on the next tick.
			if (++p.age > p.life) {
				it.remove();
				continue;
			}
			p.u += p.vu;
			p.y += p.vy;
			p.vu *= p.drag;
			// Drag is applied first, then gravity is subtracted. Positive gravity pulls down
			// because y grows upward, and negative gravity makes particles rise.
			p.vy = p.vy * p.drag - p.gravity;
			p.turn += p.spin;
		}
		// Shots: advance along their velocity and leave a fading trail.
		Iterator<Shot> sit = this.shots.values().iterator();
		while (sit.hasNext()) {
			Shot shot = sit.next();
			shot.age++;
			shot.u += shot.du;
			shot.y += shot.dy;
			if (--shot.ticksLeft <= 0) {
				sit.remove(); // expire shots whose end never arrives
				continue;
			}
			if (enabled() && shot.size > 0) { // size cue: glowing core plus white centre
				Particle core = typed(shot.look, shot.u, shot.y, 0f, 0f, shot.size * 1.1f, 2);
				core.glow = true;
				core.drag = 1f;
				core.gravity = 0f;
				Particle edge = add(ORB, shot.u, shot.y, 0f, 0f, shot.size * 0.6f, shot.size * 0.5f, 2, 0xFFFFFF, shot.look.from);
				edge.glow = true;
			}
			if (enabled()) {
				// At least one trail particle is spawned each tick, even when amount is 0. The
				// other max(1, …) counts here behave the same way.
				int trail = Math.max(1, Math.round(3 * amount()));
				for (int i = 0; i < trail; i++) {
					float back = this.random.nextFloat();
					Particle sp = typed(shot.look, shot.u - shot.du * back + (this.random.nextFloat() - 0.5f) * 0.3f,
							shot.y - shot.dy * back + (this.random.nextFloat() - 0.5f) * 0.3f,
							-shot.du * 0.12f + (this.random.nextFloat() - 0.5f) * 0.05f,
							-shot.dy * 0.12f + (this.random.nextFloat() - 0.5f) * 0.05f,
							0.45f * (0.7f + this.random.nextFloat() * 0.6f),
							7 + this.random.nextInt(6));
					sp.drag = 0.92f;
				}
			}
		}
		// Per-fighter ambient auras and motion dust.
		if (s != null && enabled() && s.phase() != 0) {
			class_310 mc = class_310.method_1551();
			// This return ends the whole tick, but particles and shots have already been advanced
			// above. Keep those updates before this point.
			if (mc.field_1687 == null) return;
			for (StatePayload.FighterView f : s.fighters()) {
				int seat = f.seat();
				// Seats outside 0..3 have no slot in lastSeen and get no auras.
				if (seat < 0 || seat >= this.lastSeen.length) continue;
				class_1297 entity = (f.eliminated() || f.entityId() < 0) ? null : mc.field_1687.method_8469(f.entityId());
				if (entity == null) {
					// The last position is forgotten while the entity is absent, so its
					// reappearance does not spawn dust across the gap.
					this.lastSeen[seat] = null;
					continue;
				}
				class_243 center = entity.method_5829().method_1005();
				// u is the offset from the arena centre along the right axis; y is the height
				// above the floor.
				float u = (float) ((center.field_1352 - s.centerX()) * s.rightX() + (center.field_1350 - s.centerZ()) * s.rightZ());
				float y = (float) (center.field_1351 - s.floorY());
				int colour = SmashHud.playerColor(seat);
				// Platform: soft motes falling below the feet.
				if (f.platform() && m.age % 2 == 0) {
					// Motes start 0.3 below the feet, since the entity centre minus half its
					// height is the feet.
					Particle ring = add(SPARK, u + (this.random.nextFloat() - 0.5f) * 1.6f, y - entity.method_17682() / 2f - 0.3f,
							0f, -0.03f - this.random.nextFloat() * 0.05f, 0.35f, 0.05f, 9 + this.random.nextInt(5),
							0xFFFFFF, colour);
					ring.glow = true;
					ring.drag = 1f;
				}
				// Invulnerability sparkle.
				if (f.invulnerable() > 0 && m.age % 3 == 0) {
					Particle sparkle = add(STAR, u + (this.random.nextFloat() - 0.5f) * entity.method_17681() * 1.5f,
							y + (this.random.nextFloat() - 0.5f) * entity.method_17682() * 1.2f,
							0f, 0.01f, 0.32f, 0.05f, 8, 0xFFFFFF, 0xFFF3B0);
					sparkle.glow = true;
				}
				// Charge: motes drawn in toward the fighter.
				if (f.charge() > 0) {
					// For example charge 0.5 at amount 1 gives 1 + round(1.5) = 3 motes per tick.
					int motes = 1 + Math.round(f.charge() * 3 * amount());
					for (int i = 0; i < motes; i++) {
						double ang = this.random.nextDouble() * Math.PI * 2;
						float dist = 1.3f + this.random.nextFloat() * 0.6f;
						Particle mote = add(SPARK, u + (float) Math.cos(ang) * dist, y + (float) Math.sin(ang) * dist,
								-(float) Math.cos(ang) * dist / 6f, -(float) Math.sin(ang) * dist / 6f,
								0.25f + f.charge() * 0.35f, 0.1f, 6, 0xFFFFFF, 0xFFE14A);
						mote.glow = true;
						mote.drag = 1f;
					}
					// At full charge a ring pulses every 4 ticks.
					if (f.charge() >= 0.999f && m.age % 4 == 0) {
						shock(u, y, 0.6f, 2.2f, 0xFFE14A, 5);
					}
				}
				// Motion dust from per-tick movement.
				float[] prev = this.lastSeen[seat];
				if (prev != null) {
					float moved = (float) Math.hypot(u - prev[0], y - prev[1]);
					// Dust appears only for per-tick moves between 0.6 and 2.5; larger jumps
					// produce none.
					if (moved > 0.6f && moved < 2.5f) {
						int puffs = Math.max(1, Math.round(2 * amount()));
						for (int i = 0; i < puffs; i++) {
							// back picks a random point between the current and previous position.
							float back = this.random.nextFloat();
							Particle dust = add(PUFF,
									class_3532.method_16439(back, u, prev[0]),
									class_3532.method_16439(back, y, prev[1]),
									(this.random.nextFloat() - 0.5f) * 0.04f, 0.01f + this.random.nextFloat() * 0.03f,
									0.45f, 0.8f, 8 + this.random.nextInt(5), 0xFFFFFF, colour);
							dust.alpha = 0.5f;
							dust.turn = 0f;
						}
						// Fast moves also throw sparks.
						if (moved > 0.85f) sparks(u, y, 2, 0.15f, colour);
					}
				}
				// The array is allocated once per seat and then updated in place.
				if (prev == null) this.lastSeen[seat] = new float[]{u, y};
				else {
					prev[0] = u;
					prev[1] = y;
				}
			}
		}
	}

	// --- Rendering --------------------------------------------------------------

	void render(class_332 graphics, ClientMatch m, int screenW, int screenH, float pt) {
		StatePayload s = m.state;
		if (s == null || !enabled()) return;
		RenderSystem.enableBlend();
		// Shields and halos under the particles, then plain particles, then glowing ones additively.
		shields(graphics, m, screenW, screenH, pt);
		halos(graphics, m, screenW, screenH, pt);
		RenderSystem.defaultBlendFunc();
		for (Particle p : this.particles) {
			if (!p.glow) draw(graphics, s, p, screenW, screenH, pt);
		}
		RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
		for (Particle p : this.particles) {
			if (p.glow) draw(graphics, s, p, screenW, screenH, pt);
		}
		// The ball: pulsating rainbow halo with two counter-rotating rings.
		if (m.ball) {
			float u = m.ballU + m.ballDu * pt;
			float y = m.ballY + m.ballDy * pt;
			float t = m.ballAge + pt;
			float pulse = 1f + 0.12f * class_3532.method_15374(t * 0.5f) + m.ballHitFlash * 0.35f;
			// The hue advances 0.02 per tick, one full cycle per 50 ticks; the second tint runs a
			// third of a cycle ahead.
			int tint = class_3532.method_15369((t * 0.02f) % 1f, 0.75f, 1f);
			int tint2 = class_3532.method_15369((t * 0.02f + 0.33f) % 1f, 0.75f, 1f);
			sprite(graphics, s, ORB, u, y, 3.2f * pulse, 0f, tint, 0.30f + m.ballHitFlash * 0.4f, screenW, screenH);
			sprite(graphics, s, RING, u, y, 2.4f * pulse, t * 8f, tint2, 0.85f, screenW, screenH);
			sprite(graphics, s, RING, u, y, 1.9f * pulse, -t * 6f, tint, 0.5f, screenW, screenH);
		}
		// Projectiles: a pulsing orb with a white core and the look's shape on top.
		for (Shot sh : this.shots.values()) {
			float u = sh.u + sh.du * pt;
			float y = sh.y + sh.dy * pt;
			float pulse = 1f + 0.15f * class_3532.method_15374((sh.age + pt) * 1.3f);
			sprite(graphics, s, ORB, u, y, 1.5f * pulse, 0f, sh.look.from, 0.85f, screenW, screenH);
			sprite(graphics, s, ORB, u, y, 0.8f * pulse, 0f, 0xFFFFFF, 1f, screenW, screenH);
			// Non-spinning shapes face their direction of travel.
			float spin = sh.look.spins ? (sh.age + pt) * 30f : (float) Math.toDegrees(Math.atan2(-sh.dy, sh.du)) + 90f;
			sprite(graphics, s, sh.look.shape, u, y, 0.95f, spin, sh.look.accentColor, 1f, screenW, screenH);
		}
		// The colour and blend function are reset so later GUI drawing is not tinted or additive.
		graphics.method_51422(1f, 1f, 1f, 1f);
		RenderSystem.defaultBlendFunc();
	}

	private void draw(class_332 graphics, StatePayload s, Particle p, int screenW, int screenH, float pt) {
		// The clamp keeps t at or below 1 when the partial tick pushes age past life.
		float t = class_3532.method_15363((p.age + pt) / p.life, 0f, 1f);
		float size = class_3532.method_16439(t, p.size, p.sizeEnd);
		float turn = p.aimed ? (float) Math.toDegrees(Math.atan2(-p.vy, p.vu)) : p.turn + p.spin * pt;
		// Alpha stays full for the first 60% of life, then fades linearly to 0. For example t =
		// 0.8 gives half alpha.
		float alpha = p.alpha * (t < 0.6f ? 1f : 1f - (t - 0.6f) / 0.4f);
		sprite(graphics, s, p.shape, p.u + p.vu * pt, p.y + p.vy * pt, size, turn,
				SmashHud.blend(p.from, p.to, t), alpha, screenW, screenH);
	}

	/** Places one atlas sprite at arena coordinates, projected to the screen. */
	private void sprite(class_332 graphics, StatePayload s, int shape, float u, float y, float size,
						float turn, int colour, float alpha, int screenW, int screenH) {
		if (alpha <= 0.02f || size <= 0.01f) return;
		float[] p = SmashCamera.project(s.centerX() + s.rightX() * u, s.floorY() + y,
				s.centerZ() + s.rightZ() * u, screenW, screenH);
		// Sprites whose projection is null, or whose centre is more than 64 px off screen, are
		// skipped.
		if (p == null || p[0] < -64 || p[0] > screenW + 64 || p[1] < -64 || p[1] > screenH + 64) return;
		class_4587 pose = graphics.method_51448();
		pose.method_22903();
		pose.method_46416(p[0], p[1], 0f);
		if (turn != 0f) pose.method_22907(class_7833.field_40718.rotationDegrees(turn));
		// size is in arena units. The 32 px cell is scaled so it spans size × p[2] pixels.
		float scale = size * p[2] / CELL;
		pose.method_22905(scale, scale, 1f);
		graphics.method_51422((colour >> 16 & 255) / 255f, (colour >> 8 & 255) / 255f, (colour & 255) / 255f,
				class_3532.method_15363(alpha, 0f, 1f));
		// Shape picks the cell at column shape % 4, row shape / 4. For example shape 9 reads from
		// (32, 64) in the 128×96 atlas.
		graphics.method_25290(ATLAS, -CELL / 2, -CELL / 2, shape % 4 * CELL, shape / 4 * CELL,
				CELL, CELL, ATLAS_WIDTH, ATLAS_HEIGHT);
		pose.method_22909();
	}

	/** Bubbles around shielding fighters, flickering when the shield runs low. */
	private void shields(class_332 graphics, ClientMatch m, int screenW, int screenH, float pt) {
		StatePayload s = m.state;
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		RenderSystem.defaultBlendFunc();
		for (StatePayload.FighterView f : s.fighters()) {
			if (!f.shielding() || f.eliminated() || f.entityId() < 0) continue;
			class_1297 entity = mc.field_1687.method_8469(f.entityId());
			if (entity == null) continue;
			class_243 feet = entity.method_30950(pt);
			float u = (float) ((feet.field_1352 - s.centerX()) * s.rightX() + (feet.field_1350 - s.centerZ()) * s.rightZ());
			float y = (float) (feet.field_1351 + entity.method_17682() / 2f - s.floorY());
			float box = Math.max(entity.method_17681(), entity.method_17682());
			// The bubble grows with the shield value: 0.9 × box at 0, 1.8 × box at 1.
			float scale = box * (0.9f + 0.9f * f.shield());
			float t = m.age + pt;
			// Below 0.25 the bubble flickers between 10% and 100% of its alpha.
			float flicker = f.shield() < 0.25f ? 0.55f + 0.45f * class_3532.method_15374(t * 1.9f) : 1f;
			int hue = SmashHud.playerColor(f.seat());
			// Bubble: glowing halo and a slowly turning ring.
			sprite(graphics, s, ORB, u, y, scale * 1.25f, 0f, hue, 0.50f * flicker, screenW, screenH);
			sprite(graphics, s, RING, u, y, scale * 1.15f, t * 6f, SmashHud.blend(hue, 0xFFFFFF, 0.5f), 0.9f * flicker,
					screenW, screenH);
		}
	}

	/** Pulsating halos marking invulnerability windows and platform pads. */
	private void halos(class_332 graphics, ClientMatch m, int screenW, int screenH, float pt) {
		StatePayload s = m.state;
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
		for (StatePayload.FighterView f : s.fighters()) {
			if (f.invulnerable() <= 0 && !f.platform()) continue;
			if (f.eliminated() || f.entityId() < 0) continue;
			class_1297 entity = mc.field_1687.method_8469(f.entityId());
			if (entity == null) continue;
			class_243 feet = entity.method_30950(pt);
			float u = (float) ((feet.field_1352 - s.centerX()) * s.rightX() + (feet.field_1350 - s.centerZ()) * s.rightZ());
			float y = (float) (feet.field_1351 - s.floorY());
			float t = m.age + pt;
			if (f.platform()) { // soft disc under the feet
				sprite(graphics, s, ORB, u, y - 0.35f, 2.6f, 0f,
						SmashHud.playerColor(f.seat()), 0.55f + 0.15f * class_3532.method_15374(t * 0.5f), screenW, screenH);
			}
			if (f.invulnerable() > 0) { // white pulse, faster near expiry
				float size = Math.max(entity.method_17681(), entity.method_17682());
				// The pulse speeds up once 20 or fewer invulnerable ticks remain.
				float pulse = 0.5f + 0.5f * class_3532.method_15374(t * (f.invulnerable() <= 20 ? 1.7f : 0.6f));
				sprite(graphics, s, ORB, u, y + entity.method_17682() / 2f, size * 1.5f, 0f,
						0xFFFFFF, 0.12f + 0.32f * pulse, screenW, screenH);
			}
		}
		graphics.method_51422(1f, 1f, 1f, 1f);
		RenderSystem.defaultBlendFunc();
	}

	void clear() {
		this.particles.clear();
		this.shots.clear();
	}
}
