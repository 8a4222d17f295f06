// Stand-in for the Fabric loader's folders, under the host's game folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import standin.Host;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Host.gameDir().resolve("config");
    }

    Path getConfigDir();
}
