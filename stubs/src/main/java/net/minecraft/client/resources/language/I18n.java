// Stand-in for the game's translation table: every assets/*/lang/en_us.json on the classpath.
package net.minecraft.client.resources.language;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class I18n {
    private static Map<String, String> table;

    private I18n() {
    }

    /** The translated, formatted text; a missing key shows as the key itself. */
    public static String get(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /**
     * Loaded once and never replaced, and only from en_us files; the game swaps its table for the
     * chosen language whenever resources reload.
     */
    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        Map<String, String> loaded = new HashMap<>();
        try {
            ClassLoader loader = I18n.class.getClassLoader();
            // Namespaces are folders under assets/; each one's en_us.json is read if present.
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : AssetIndex.namespaces(root)) {
                    URL lang = loader.getResource("assets/" + namespace + "/lang/en_us.json");
                    if (lang == null) continue;
                    try (InputStreamReader in = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        json.entrySet().forEach(e -> loaded.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        table = loaded;
        return table;
    }
}
