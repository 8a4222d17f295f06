/*
 * Checks how SmashClient loads client.json. Values present in the file override the defaults, and
 * the file is then rewritten with all 14 keys. A missing, empty or unparsable file leaves the
 * defaults in place and is replaced by a full default file.
 */
package es.selritec.cobblesmash.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class ClientConfigTest {

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void theConfigIsReadAtStartAndWrittenBackWhole() throws IOException {
        Path game = Files.createTempDirectory("game");
        // Host.start reads the game directory from this system property and looks for the file
        // under config/CobbleSmash inside it.
        System.setProperty("standin.gameDir", game.toString());
        Path file = game.resolve("config/CobbleSmash/client.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"fov\": 70, \"movesView\": 2, \"playerTags\": false}");
        Host.start("neoforge");
        assertEquals(70F, SmashClient.config.fov);
        assertEquals(2, SmashClient.config.movesView);
        assertFalse(SmashClient.config.playerTags);
        JsonObject written = read(file);
        // Keys absent from the file, such as predictAhead, are written back at their defaults
        // alongside the three that were given.
        assertEquals(14, written.size());
        assertEquals(70, written.get("fov").getAsInt());
        assertTrue(written.get("predictAhead").getAsBoolean());
    }

    @Test
    void missingEmptyOrUnreadableFilesKeepTheDefaults(@TempDir Path dir) throws IOException {
        // SmashClient.config is static, and the previous test may leave fov at 70, so the defaults
        // are restored first. init takes the config directory itself, so the file sits at
        // CobbleSmash/client.json.
        SmashClient.config = new SmashClient.ClientConfig();
        SmashClient.init(dir, p -> { }, () -> false);
        Path file = dir.resolve("CobbleSmash/client.json");
        assertEquals(55F, read(file).get("fov").getAsFloat(), "a missing file is written with the defaults");

        // An empty file loads as defaults and is rewritten with all 14 keys.
        Files.writeString(file, "");
        SmashClient.init(dir, p -> { }, () -> false);
        assertEquals(55F, SmashClient.config.fov);
        assertEquals(14, read(file).size());

        // A cut-off JSON object fails to parse, so fov stays at 55.
        Files.writeString(file, "{\"fov\": ");
        SmashClient.init(dir, p -> { }, () -> false);
        assertEquals(55F, SmashClient.config.fov);
        assertEquals(55F, read(file).get("fov").getAsFloat(), "an unreadable file is replaced");
    }
}
