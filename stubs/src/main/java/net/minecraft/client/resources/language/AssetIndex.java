// Stand-in helper of the game's resource manager: the namespaces under one assets/ root.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

final class AssetIndex {
    private AssetIndex() {
    }

    static Set<String> namespaces(URL root) throws IOException {
        Set<String> names = new TreeSet<>();
        if ("jar".equals(root.getProtocol())) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            jar.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 2 && p[0].equals("assets"))
                    .forEach(p -> names.add(p[1]));
        } else {
            try (Stream<Path> list = Files.list(Path.of(java.net.URI.create(root.toString())))) {
                list.filter(Files::isDirectory).forEach(p -> names.add(p.getFileName().toString()));
            }
        }
        return names;
    }
}
