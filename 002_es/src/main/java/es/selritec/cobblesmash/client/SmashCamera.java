package es.selritec.cobblesmash.client;

import es.selritec.cobblesmash.net.CinemaShots;
import es.selritec.cobblesmash.net.StatePayload;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The fight camera. While a match is live the camera looks across the stage
 * from the front, follows the span of the fighters' positions, and zooms with
 * how far apart they stand so all of them stay on screen. Pitch is a fixed
 * downward tilt along the stage's view direction.
 *
 * Smoothing uses exponential rates scaled by the frame time, so convergence
 * speed is the same at any framerate, and every target is derived from the
 * interpolated entity positions of the render frame.
 */
public final class SmashCamera {

	private SmashCamera() {
	}

	private static final double PITCH = 6.0;
	private static final double EYE_HEIGHT = 1.62;

	// Smoothed board-frame pan (along the stage) and heights, plus zoom
	// distance, persisting across frames so the camera filters jitter.
	private static double panU, panY, distance;
	private static boolean primed;
	private static long lastNanos;

	/**
	 * Returns the fight camera pose {x, y, z, yaw, pitch} for this frame — or
	 * null when vanilla's camera should be used unchanged.
	 */
	public static double[] view(float partialTick, Vec3 vanillaPos,
			float vanillaYaw, float vanillaPitch) {
		ClientMatch match = SmashClient.match();
		StatePayload state = match == null ? null : match.state;
		// The waiting phase means no live fight. Clearing primed makes the next live frame re-seed
		// the smoothing instead of easing in from a stale pose.
		if (state == null || state.phase() == ClientMatch.WAITING) {
			primed = false;
			return null;
		}
		// A playing cinema shot replaces the board view, positioned relative
		// to the fighter at the CURRENT tick so it follows the movement.
		Minecraft mc = Minecraft.getInstance();
		if (match.cinemaSeat >= 0 && mc.level != null) {
			double[] cine = cinemaShot(match, state, mc, partialTick);
			if (cine != null) {
				// Unprimed here so that, once the cinema shot ends, the board view re-seeds at the
				// nominal pose rather than gliding from its pre-cut position.
				primed = false;
				return cine;
			}
		}
		double time = match.age + partialTick;
		// Shake comes from the match mirror; the slider lets players dial
		// physical feedback away.
		double shake = match.shake * SmashClient.config.screenShake;
		double shakeU = Math.sin(time * 5.3) * Math.cos(time * 2.1) * shake;
		double shakeY = Math.cos(time * 6.7) * shake;
		// The board's own axes: u along the stage's right vector, n the view
		// depth.
		double nx = state.rightZ(), nz = -state.rightX();
		double rx = state.rightX(), rz = state.rightZ();
		if (!SmashClient.config.dynamicCamera) {
			// Fixed camera: vanilla's position (own perspective and angle),
			// nudged by shake only.
			if (shake <= 0.0) return null;
			double mag = 0.12;
			return new double[] {vanillaPos.x + rx * shakeU * mag, vanillaPos.y + shakeY * mag,
					vanillaPos.z + rz * shakeU * mag, vanillaYaw, vanillaPitch};
		}
		double camY = state.cameraY() + EYE_HEIGHT;

		// Stage depth placed us at cameraX/Z; center-to-camera distance along
		// the view normal is the "nominal" zoom the stage designer picked.
		double nominalDistance = Math.max(6.0,
				Math.abs((state.centerX() - state.cameraX()) * nx
						+ (state.centerZ() - state.cameraZ()) * nz));
		// How far the camera may pull back, beyond the stage depth.
		double maxDistance = nominalDistance * Mth.clamp(SmashClient.config.maxZoomOut, 1.0F, 3.0F);

		// These sentinels are read only when 'any' is set.
		double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE;
		double minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
		boolean any = false;
		var level = mc.level;
		// A cinematic fighter, or the winner once the round closes, goes solo
		// on the camera.
		boolean ko = state.phase() == ClientMatch.ENDING && state.winnerSeat() >= 0;
		int focus = match.cinematicSeat >= 0 ? match.cinematicSeat
				: (ko ? state.winnerSeat() : -1);
		boolean cinematic = match.cinematicSeat >= 0;
		boolean solo = cinematic || ko;
		if (level != null) for (var fighter : state.fighters()) {
			if (fighter.eliminated() || fighter.entityId() < 0) continue;
			if (solo && fighter.seat() != focus) continue;
			var remote = level.getEntity(fighter.entityId());
			if (remote == null) continue; // out of loaded range
			Vec3 p = remote.getPosition(partialTick);
			// A fighter knocked off the ledge is still framed, but only up to
			// the stage's own bounds.
			double u = Mth.clamp((p.x - state.centerX()) * rx + (p.z - state.centerZ()) * rz,
					-state.left() * 0.8, state.right() * 0.8);
			double w = Mth.clamp(p.y - state.floorY(), -state.down() * 0.5, state.up() * 0.8);
			minU = Math.min(minU, u);
			maxU = Math.max(maxU, u);
			minV = Math.min(minV, w);
			// Adds the entity's height so the top of the tallest fighter stays in frame.
			maxV = Math.max(maxV, w + remote.getBbHeight());
			any = true;
		}
		// The ball widens the frame too — except in the solo shots, where
		// only the fighter is worth the lens.
		if (any && match.ball && match.cinematicSeat < 0 && !solo) {
			minU = Math.min(minU, match.ballU);
			maxU = Math.max(maxU, match.ballU);
			minV = Math.min(minV, match.ballY - 0.6);
			maxV = Math.max(maxV, match.ballY + 0.6);
		}
		double targetU, targetY, targetDistance;
		if (!any) {
			// No fighter in view: hold wide at center.
			targetU = 0;
			// Solves the pose formula below so that at maxDistance the camera sits exactly at
			// cameraY plus eye height.
			targetY = camY - state.floorY() - maxDistance * Math.tan(Math.toRadians(PITCH));
			targetDistance = maxDistance;
		} else {
			// This is the vertical half-angle; the horizontal one follows from the aspect ratio.
			// For example, FOV 55 gives about 0.52, and on 16:9 about 0.92.
			double tanHalf = Math.tan(Math.toRadians(fov()) / 2.0);
			// The max of 1 avoids dividing by zero when the window height is 0.
			double aspect = (double) mc.getWindow().getWidth()
					/ Math.max(1, mc.getWindow().getHeight());
			double tanH = tanHalf * aspect;
			// Cinema keeps its fighter central and framed tight; the closing
			// shot sits between that and the wide fight shot.
			double pad = cinematic ? 1.6 : solo ? 2.5 : 4.0;
			double padV = cinematic ? 1.2 : solo ? 1.8 : 2.8;
			double halfUspan = (maxU - minU) / 2.0 + pad;
			double halfVspan = (maxV - minV) / 2.0 + padV;
			// Pull back until both spans fit, but never past the configured
			// maximum zoom-out.
			targetDistance = Mth.clamp(
					Math.max(halfUspan / tanH, halfVspan / tanHalf),
					cinematic ? 3.5 : solo ? 5.0 : 7.0, maxDistance);
			targetU = (minU + maxU) / 2.0;
			// Aims 0.4 blocks above the span's midpoint.
			targetY = (minV + maxV) / 2.0 + 0.4;
		}

		long now = System.nanoTime();
		// dt is 0 on the seeding frame, so the seeded pose is shown as is. It is capped at 0.1 s
		// so a stall eases in rather than snapping. Each frame closes 1 - exp(-dt * k) of the gap;
		// at 60 fps with k 4.5 that is about 7%.
		double dt = primed ? Math.min(0.1, (now - lastNanos) / 1e9) : 0.0;
		lastNanos = now;

		if (!primed) {
			panU = 0;
			// Seeds at the same pose as the empty hold but at the nominal distance, which is where
			// the stage designer placed the camera.
			panY = camY - state.floorY() - nominalDistance * Math.tan(Math.toRadians(PITCH));
			distance = nominalDistance;
			primed = true;
		}

		// Pan rides the snapshots, so it gets extra rate to cover them; zoom
		// eases further. The cinematic shots snap to their fighter harder.
		double panRate = 1.0 - Math.exp(-dt * (match.cinematicSeat >= 0 ? 9.0 : 4.5));
		panU += (targetU - panU) * panRate;
		panY += (targetY - panY) * panRate;
		distance += (targetDistance - distance) * (1.0 - Math.exp(-dt * 3.0));

		// Shake grows with distance so the jolt looks the same size on screen at any zoom.
		double shakeScale = distance * 0.012;
		double x = state.centerX() + rx * (panU + shakeU * shakeScale) - nx * distance;
		double y = state.floorY() + panY + distance * Math.tan(Math.toRadians(PITCH)) + shakeY * shakeScale;
		double z = state.centerZ() + rz * (panU + shakeU * shakeScale) - nz * distance;

		// Look along the depth axis, pitched down.
		double yaw = Math.toDegrees(Mth.atan2(-nx, nz));
		// In Minecraft a positive pitch looks down.
		return new double[] {x, y, z, yaw, PITCH};
	}

	/**
	 * Cinema: compose the shot relative to the fighter at the CURRENT tick,
	 * anchored at the offset captured when the shot started, so the framing
	 * tracks the fighter's movement.
	 */
	private static double[] cinemaShot(ClientMatch match, StatePayload state,
			Minecraft mc, float partialTick) {
		int entityId = -1;
		// The last fighter with a matching seat wins. If the seat is absent, entityId stays -1 and
		// the board view takes over.
		for (var f : state.fighters()) {
			if (f.seat() == match.cinemaSeat) entityId = f.entityId();
		}
		var fighter = entityId < 0 ? null : mc.level.getEntity(entityId);
		if (fighter == null) return null;
		var pos = fighter.getPosition(partialTick);
		double ou = (pos.x - state.centerX()) * state.rightX()
				+ (pos.z - state.centerZ()) * state.rightZ();
		// Which side the lens sits on follows the way the fighter FACES, not
		// where they stand: project the yaw's heading onto the board's right
		// axis.
		double hx = -Math.sin(Math.toRadians(fighter.getYRot()));
		double hz = Math.cos(Math.toRadians(fighter.getYRot()));
		double heading = hx * state.rightX() + hz * state.rightZ();
		int face = heading >= 0.0 ? 1 : -1;
		double[] shot = CinemaShots.pose(
				match.cinemaKind, match.cinemaAge + partialTick,
				ou, pos.y - state.floorY(),
				match.cinemaU, match.cinemaY, face,
				state.centerX(), state.floorY(), state.centerZ(),
				state.rightX(), state.rightZ());
		// Same shake noise as the board shot, scaled down.
		double shake = match.shake * SmashClient.config.screenShake * 0.6;
		double sw = match.age + partialTick;
		double nx = Math.sin(sw * 5.3) * shake * 0.05;
		double ny = Math.cos(sw * 6.7) * shake * 0.05;
		// Only the x and y coordinates are nudged; z and the angles are not.
		return new double[] {shot[0] + nx, shot[1] + ny, shot[2], shot[3], shot[4]};
	}

	/** Whether the board view is driving the camera this frame. */
	public static boolean framing() {
		ClientMatch match = SmashClient.match();
		return SmashClient.config.dynamicCamera
				&& match != null && match.state != null
				&& match.state.phase() != ClientMatch.WAITING;
	}

	/** The FOV to use this frame. */
	public static double fov() {
		// view() only reaches fov() while framing is true, so the board view always uses the
		// clamped configured FOV.
		return framing()
				? Mth.clamp(SmashClient.config.fov, 30.0F, 110.0F)
				: Minecraft.getInstance().options.fov().get();
	}

	/** The bounding-box center of a fighter entity, for HUD anchors. */
	public static double[] entityCenter(int entityId) {
		Minecraft mc = Minecraft.getInstance();
		var entity = mc.level != null && entityId >= 0 ? mc.level.getEntity(entityId) : null;
		if (entity == null) return null;
		var box = entity.getBoundingBox().getCenter();
		return new double[] {box.x, box.y, box.z};
	}

	/**
	 * Projects a world point to screen pixels with the camera's own view, so
	 * HUD anchors ride the fighters under any board angle. Returns
	 * {x, y, pxPerBlock} or null when the point is behind the camera.
	 */
	public static float[] project(double wx, double wy, double wz, int width, int height) {
		Minecraft mc = Minecraft.getInstance();
		Camera camera = mc.gameRenderer.getMainCamera();
		Vec3 p = camera.getPosition();
		double yaw = Math.toRadians(camera.getYRot());
		double pitch = Math.toRadians(camera.getXRot());
		// Camera basis: forward, right, up.
		double fx = -Math.sin(yaw) * Math.cos(pitch);
		double fy = -Math.sin(pitch);
		double fz = Math.cos(yaw) * Math.cos(pitch);
		// Right is horizontal and perpendicular to forward, since the camera has no roll.
		double rx = -Math.cos(yaw);
		double rz = -Math.sin(yaw);
		// Up is right × forward, worked out with right's y part being zero.
		double ux = -rz * fy;
		double uy = rz * fx - rx * fz;
		double uz = rx * fy;
		double dx = wx - p.x, dy = wy - p.y, dz = wz - p.z;
		double depth = dx * fx + dy * fy + dz * fz;
		// Points behind the camera or within 0.1 blocks of its plane are dropped, so the division
		// below never nears zero.
		if (depth < 0.1) return null;
		double sx = dx * rx + dz * rz;            // only x,z have a right part
		double sy = dx * ux + dy * uy + dz * uz;
		double tanV = Math.tan(Math.toRadians(fov()) / 2.0);
		double tanH = tanV * width / Math.max(1, height);
		float screenX = (float) (width / 2.0 * (1.0 + sx / (depth * tanH)));
		float screenY = (float) (height / 2.0 * (1.0 - sy / (depth * tanV)));
		// This gives pixels per block at that depth. For example, height 1080, depth 10 and tanV
		// 0.52 give about 104 px.
		float scale = (float) (height / 2.0 / (depth * tanV));
		return new float[] {screenX, screenY, scale};
	}
}
