// Stand-in for the loaders' mod discovery: each copy of a metadata file on the classpath, with the
// folder or jar it lies in, its text, and the classes beside it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public record ModFiles(URL root, String text) {
    private static final Pattern QUOTED = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    public static List<ModFiles> find(String metadata) {
        List<ModFiles> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources(metadata);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String full = url.toString();
                try (InputStream in = url.openStream()) {
                    found.add(new ModFiles(new URL(full.substring(0, full.length() - metadata.length())),
                            new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + metadata, e);
        }
        return found;
    }

    /** The quoted value of a key in each TOML table with the given header, in file order. */
    public List<String> tomlValues(String header, String key) {
        List<String> values = new ArrayList<>();
        String table = "";
        for (String line : text.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                table = trimmed;
                continue;
            }
            Matcher m = QUOTED.matcher(line);
            if (m.find() && m.group(1).equals(key) && table.startsWith(header)) values.add(m.group(2));
        }
        return values;
    }

    /** Binary names of the classes in this mod's folder or jar. */
    public List<String> classNames() {
        try {
            if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                return jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
            }
            Path base = Path.of(URI.create(root.toString()));
            try (Stream<Path> files = Files.walk(base)) {
                return files.map(p -> base.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace(java.io.File.separatorChar, '.')).toList();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not list the classes of " + root, e);
        }
    }
}
