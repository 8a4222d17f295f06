// Stand-in for the game's text component: literal text, or a translation key with arguments.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

import java.util.Arrays;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** Literal text as is; a key through the language table, component arguments as their text. */
    public String getString() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        // Formatted by String.format through I18n; the game's translatable text parses only %s and
        // %n$s itself, and shows the raw pattern when the pattern is bad.
        return I18n.get(key, shown);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && java.util.Objects.equals(text, c.text)
                && java.util.Objects.equals(key, c.key) && Arrays.deepEquals(args, c.args);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.deepHashCode(args));
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{" + key + Arrays.toString(args) + "}";
    }
}
