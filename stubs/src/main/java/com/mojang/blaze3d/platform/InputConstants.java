// Stand-in for the game's input constants, and the keyboard and mouse state the host sets.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_H = 72;
    public static final int KEY_SPACE = 32;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1, "key.keyboard.unknown");

    /**
     * Only these eight keys have names; the game also names others, such as right control and
     * right alt, which give UNKNOWN here.
     */
    private static final Map<Integer, String> NAMED = Map.of(32, "space", 256, "escape", 257, "enter", 258, "tab",
            340, "left.shift", 341, "left.control", 342, "left.alt", 344, "right.shift");
    private static final String[] BUTTONS = {"left", "right", "middle"};
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();
    private static final Set<Integer> BUTTONS_DOWN = new HashSet<>();

    private InputConstants() {
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** What a player sees for the key: "H", "Space", "Left Shift", "Left Button". */
        public Component getDisplayName() {
            // Title-cases the words after the second dot, where the game uses GLFW's name for
            // printable keys and translates others.
            String last = name.substring(name.indexOf('.', name.indexOf('.') + 1) + 1);
            StringBuilder shown = new StringBuilder();
            for (String word : last.split("\\.")) {
                if (shown.length() > 0) shown.append(' ');
                shown.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return Component.literal(type == Type.MOUSE ? shown + " Button" : shown.toString());
        }
    }

    public static Key getKey(Type type, int value) {
        if (type == Type.MOUSE) {
            return new Key(type, value, "key.mouse." + (value >= 0 && value < 3 ? BUTTONS[value] : String.valueOf(value + 1)));
        }
        String name = NAMED.get(value);
        if (name == null && value >= 32 && value < 127) name = String.valueOf((char) value).toLowerCase(Locale.ROOT);
        return name == null ? UNKNOWN : new Key(type, value, "key.keyboard." + name);
    }

    /** The key saved under a name, or UNKNOWN. */
    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.")) {
            String button = name.substring("key.mouse.".length());
            for (int i = 0; i < BUTTONS.length; i++) if (BUTTONS[i].equals(button)) return getKey(Type.MOUSE, i);
            try {
                return getKey(Type.MOUSE, Integer.parseInt(button) - 1);
            } catch (NumberFormatException e) {
                return UNKNOWN;
            }
        }
        if (name.startsWith("key.keyboard.")) {
            String key = name.substring("key.keyboard.".length());
            for (Map.Entry<Integer, String> e : NAMED.entrySet()) if (e.getValue().equals(key)) return getKey(Type.KEYSYM, e.getKey());
            if (key.length() == 1) return getKey(Type.KEYSYM, key.toUpperCase(Locale.ROOT).charAt(0));
        }
        return UNKNOWN;
    }

    public static boolean isKeyDown(long window, int key) {
        // Ignores the window and reads what the host set, where the game asks GLFW.
        return KEYS_DOWN.contains(key);
    }

    public static boolean isButtonDown(int button) {
        return BUTTONS_DOWN.contains(button);
    }

    /** Host input: a key or mouse button goes down or up. */
    public static void set(Type type, int value, boolean down) {
        Set<Integer> set = type == Type.MOUSE ? BUTTONS_DOWN : KEYS_DOWN;
        if (down) set.add(value);
        else set.remove(value);
    }

    public static void releaseAll() {
        KEYS_DOWN.clear();
        BUTTONS_DOWN.clear();
    }
}
