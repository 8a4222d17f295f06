package es.selritec.cobblesmash.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.Protocol;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side entry point.
 *
 * Owns the match mirror (fed only by network handlers — this class imports no
 * server code) and client config. Input is sampled from the vanilla key
 * mappings and shipped as an absolute bitmask each client tick.
 */
public final class SmashClient {

	private SmashClient() {
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	public static ClientConfig config = new ClientConfig();
	private static ClientMatch match;

	// Wire route and capability check, injected by the client loader.
	private static Consumer<CustomPacketPayload> sender = p -> {};
	// 0 normally; a positive value delays outbound input and inbound motion
	// through a tick-lagged queue to simulate a slow connection.
	private static final int FAKE_LAG = Integer.getInteger("cobblesmash.fakeLag", 0);
	private static final int FAKE_JITTER = Integer.getInteger("cobblesmash.fakeJitter", 0);
	/**
	 * A fixed seed makes the jitter sequence repeat from run to run.
	 */
	private static final Random JITTER = new Random(7);
	// Per-channel due ticks: outbound and inbound each keep their ORDER
	// (due ticks never decrease) while jitter varies the delay of each step.
	private static int lastDueOut = 0, lastDueIn = 0;
	private static final ArrayDeque<Object[]> LAGGED =
			new ArrayDeque<>(); // {dueTick(Integer), payload}
	private static int clientTicks = 0;
	private static void sendInput(InputPayload p) {
		if (FAKE_LAG > 0) {
			// The max keeps the order. For example, with lag 3 and jitter 2, a draw of 2 at tick
			// 10 gives due 15; a draw of 0 at tick 11 gives 14, which is raised to 15 so it cannot
			// overtake.
			lastDueOut = Math.max(lastDueOut, clientTicks + FAKE_LAG
					+ (FAKE_JITTER > 0 ? JITTER.nextInt(FAKE_JITTER + 1) : 0));
			LAGGED.add(new Object[] {lastDueOut, p});
		} else {
			sender.accept(p);
		}
	}

	// Count the client tick and ship whatever the simulated link has ripe —
	// inputs AND inbound motion, since lag is a two-way street.
	private static void drainLagged() {
		// Counted before comparing, and tick() queues before draining. So with lag 1 the input
		// leaves the same tick, and the real delay is FAKE_LAG - 1 ticks plus jitter.
		clientTicks++;
		Iterator<Object[]> it = LAGGED.iterator();
		while (it.hasNext()) {
			Object[] e = it.next();
			if ((int) e[0] > clientTicks) continue;
			it.remove();
			Object m = e[1];
			if (m instanceof InputPayload p) sender.accept(p);
			else if (m instanceof MotionPayload mp && match != null) {
				MotionPredictor.onMotion(mp);
			}
		}
	}
	private static BooleanSupplier serverListens = () -> false;
	private static int lastBits = -1;

	public static final String MOD_ID = "cobblesmash_client";
	public static final Logger LOGGER = LoggerFactory.getLogger("CobbleSmash Client");

	private static Path configDir;

	/** Wires the loader's config dir + send/capability hooks. */
	public static void init(Path configs,
			Consumer<CustomPacketPayload> send,
			BooleanSupplier canSendHello) {
		configDir = configs;
		sender = send;
		serverListens = canSendHello;
		loadConfig();
	}

	/** Reads client.json, keeping defaults if it is missing or unreadable,
	 * then writes it back so every field is present. */
	private static void loadConfig() {
		try {
			Path file = folder().resolve("client.json");
			if (Files.exists(file)) {
				try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
					ClientConfig loaded = GSON.fromJson(r, ClientConfig.class);
					// Gson yields null for an empty file; the current config is kept then.
					if (loaded != null) config = loaded;
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Could not read client.json; using defaults", e);
		}
		// Writes even after a failed read, so an unreadable file gets replaced by the current
		// config.
		saveConfig();
	}

	private static void saveConfig() {
		try {
			Path file = folder().resolve("client.json");
			Files.createDirectories(file.getParent());
			try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				GSON.toJson(config, w);
			}
		} catch (Exception e) {
			LOGGER.warn("Could not write client.json", e);
		}
	}

	public static Path folder() {
		// configDir is set only by init(), so this must not be called before init.
		return configDir.resolve("CobbleSmash");
	}

	/* ---- network ---- */

	/** Fires on join: announces the client to a server that listens for it. */
	public static void onJoin() {
		match = null; // stale snapshots from the last session never survive
		lastBits = -1;
		MotionPredictor.reset();
		if (config.enabled && serverListens.getAsBoolean()) {
			sender.accept(new HelloPayload(Protocol.VERSION));
		}
	}

	public static void onDisconnect() {
		match = null;
		lastBits = -1;
		MotionPredictor.reset();
	}

	public static void onMotion(MotionPayload payload) {
		if (FAKE_LAG > 0) {
			lastDueIn = Math.max(lastDueIn, clientTicks + FAKE_LAG
					+ (FAKE_JITTER > 0 ? JITTER.nextInt(FAKE_JITTER + 1) : 0));
			LAGGED.add(new Object[] {lastDueIn, payload});
		} else if (match != null) MotionPredictor.onMotion(payload);
	}

	public static void onPhysics(PhysicsPayload payload) {
		MotionPredictor.onPhysics(payload);
	}

	public static void onState(StatePayload state) {
		// An inactive state tears the mirror down just as a disconnect does.
		if (!state.active()) {
			match = null;
			lastBits = -1;
			MotionPredictor.reset();
			return;
		}
		if (match == null) match = new ClientMatch();
		match.accept(state);
	}

	/** Opens the fighter select screen for a non-empty roster. */
	public static void onRoster(RosterPayload roster) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || roster.entries().isEmpty()) return;
		mc.setScreen(new FighterSelectScreen(roster));
	}

	static void pick(int index) {
		sender.accept(new PickPayload(index));
	}

	public static void onEvent(EventPayload event) {
		if (match != null) match.accept(event);
	}

	public static ClientMatch match() {
		return match;
	}

	/** Whether the entity is one of the current match's fighters. */
	public static boolean isFighter(int entityId) {
		ClientMatch m = match;
		if (m == null || m.state == null) return false;
		for (var f : m.state.fighters()) if (f.entityId() == entityId) return true;
		return false;
	}

	public static boolean hudActive() {
		return match != null;
	}

	/** Per-render-frame hook: samples the keys and lets the predictor see
	 * them between ticks. */
	public static void frame(Minecraft mc) {
		if (match == null || mc.player == null) return;
		// Action presses (attack, use, swap, drop) go out at once instead of
		// waiting for the next tick.
		int bits = mc.screen == null ? buttons(mc.options) : 0;
		int mask = MotionPredictor.frame(bits);
		// BUTTONS covers the attack, use, swap and drop bits. The EARLY sequence number marks an
		// off-tick send.
		if ((mask & InputPayload.BUTTONS) != 0) {
			sendInput(new InputPayload(bits, InputPayload.EARLY));
		}
	}

	/** Samples input, sends it every tick, and runs the local predictor. */
	public static void tick(Minecraft mc) {
		ClientMatch m = match;
		if (m == null) return;
		if (mc.level == null || mc.player == null) {
			match = null;
			return;
		}
		m.tick();
		// The toggle belongs to the HUD, not the server — it flips the view
		// locally and persists, so the preference survives sessions.
		if (SmashKeys.togglePressed(mc) && mc.screen == null) {
			// floorMod keeps the view in 0..2 even if the config held a negative value; 2 wraps to
			// 0.
			config.movesView = Math.floorMod(config.movesView + 1, 3);
			saveConfig();
			mc.gui.setOverlayMessage(Component.translatable(
					"cobblesmash.hud.moves_view." + config.movesView,
					SmashKeys.TOGGLE_MOVES.getTranslatedKeyMessage()), false);
		}
		// Any open screen zeroes the buttons, so typing in a screen never drives the fighter.
		int bits = mc.screen == null ? buttons(mc.options) : 0;
		lastBits = bits;
		// Held buttons fill the low 10 bits, the predictor's taps sit above
		// them; shipped every tick with the next sequence number.
		MotionPredictor.frame(bits);
		int taps = MotionPredictor.taps();
		// Taps are shifted above the 10 button bits.
		sendInput(new InputPayload(bits | (taps << InputPayload.TAP_SHIFT), MotionPredictor.nextSeq()));
		drainLagged();
		// Step the local prediction for this tick.
		MotionPredictor.tick(mc, bits, taps);
	}

	private static int buttons(Options options) {
		int b = 0;
		// This bit order is the shipped layout; frame() tests BUTTONS against it.
		if (options.keyLeft.isDown()) b |= InputPayload.LEFT;
		if (options.keyRight.isDown()) b |= InputPayload.RIGHT;
		if (options.keyUp.isDown()) b |= InputPayload.UP;
		if (options.keyDown.isDown()) b |= InputPayload.DOWN;
		if (options.keyJump.isDown()) b |= InputPayload.JUMP;
		if (options.keyAttack.isDown()) b |= InputPayload.ATTACK;
		if (options.keyUse.isDown()) b |= InputPayload.SPECIAL;
		if (options.keyShift.isDown()) b |= InputPayload.SHIELD;
		if (options.keySwapOffhand.isDown()) b |= InputPayload.SMASH;
		if (options.keyDrop.isDown()) b |= InputPayload.TAUNT;
		return b;
	}

	/** Persisted as {configdir}/CobbleSmash/client.json. */
	public static class ClientConfig {
		public boolean enabled = true;
		// Auto-frame every fight on the smash stage: frontal camera sized to
		// the field. Off keeps vanilla's camera, with shake only.
		public boolean dynamicCamera = true;
		// Fight-cam FOV; clamped to [30, 110] when applied.
		public float fov = 55.0F;
		public float maxZoomOut = 1.6F; // multiplier on the stage-design distance
		public float screenShake = 1.0F;  // 0 kills the knockback jolt
		public float hudScale = 1.0F;     // multiplier on every HUD element's size
		public boolean portraits = true;  // animated 3D cards vs plain flat tiles
		public int movesView = 0;         // 0 expanded, 1 compact, 2 hidden move cards under the hotbar
		public float movesScale = 0.7F;   // size of those move cards
		public boolean customEffects = true; // unique burst/kick/slash/dash overlays per move family
		public float effectsAmount = 1.0F;   // overlay intensity: sparks, ribbons, arcs, rings
		public boolean playerTags = true;
		public int fighterSmoothing = 2;
		public boolean predictAhead = true;
	}
}
