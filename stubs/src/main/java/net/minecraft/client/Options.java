// Stand-in for the game's options: the default key mappings, the FOV and the hidden-GUI flag.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private static final String MOVEMENT = "key.categories.movement", GAMEPLAY = "key.categories.gameplay",
            INVENTORY = "key.categories.inventory";

    public final KeyMapping keyUp = key("key.forward", 'W', MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", 'A', MOVEMENT);
    public final KeyMapping keyDown = key("key.back", 'S', MOVEMENT);
    public final KeyMapping keyRight = key("key.right", 'D', MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", InputConstants.KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.KEY_LSHIFT, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", 'F', INVENTORY);
    public final KeyMapping keyDrop = key("key.drop", 'Q', INVENTORY);
    /**
     * A growable list here, where the game keeps a fixed array that Fabric rebuilds on
     * registration.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump,
            keyShift, keyAttack, keyUse, keySwapOffhand, keyDrop));
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
