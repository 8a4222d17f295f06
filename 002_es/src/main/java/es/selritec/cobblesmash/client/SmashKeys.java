package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client-owned keybinds. The game controls (jump/crouch/attack/use/guard/
 * swap/drop) are read from vanilla's own {@code options.key*} mappings and
 * are not here. What stays here is the smash client's own setting: the
 * moves-view cycle (expanded / compact / hidden) binds its own key.
 */
public final class SmashKeys {

	private SmashKeys() {
	}

	public static final String CATEGORY = "key.categories.cobblesmash";

	public static final KeyMapping TOGGLE_MOVES =
			new KeyMapping("key.cobblesmash.toggle_moves",
					InputConstants.Type.KEYSYM,
					InputConstants.KEY_H, CATEGORY);

	// Edge detection for the toggle, by polling the key directly on the
	// window (isKeyDown(window, code)) instead of the mapping's click queue.
	private static boolean toggleWasDown;

	/** True on the rising edge of the toggle key. */
	static boolean togglePressed(Minecraft mc) {
		// Resolves the current binding, so a rebind is honored. Non-keyboard or unset bindings
		// never read as down.
		InputConstants.Key key =
				InputConstants.getKey(TOGGLE_MOVES.saveString());
		boolean down = key.getType() == InputConstants.Type.KEYSYM
				&& key.getValue() > 0
				&& InputConstants.isKeyDown(
						mc.getWindow().getWindow(), key.getValue());
		// tick() calls this before checking for a screen, so the state keeps updating while a
		// screen is open and a key held across closing it does not fire.
		boolean edge = down && !toggleWasDown;
		toggleWasDown = down;
		return edge;
	}
}
