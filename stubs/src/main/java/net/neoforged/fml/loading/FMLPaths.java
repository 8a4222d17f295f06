// Stand-in for NeoForge's game folders, under the host's game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.Host;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Host.gameDir().resolve(relative);
    }
}
