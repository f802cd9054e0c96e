// Stand-in for the app's backend: its configuration, read from stubs/server/server.properties
// (or -Dstandin.config=FILE); every key can be overridden by -Dstandin.<key>=value.
package standin.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class Config {
    private final Properties props = new Properties();

    Config() throws IOException {
        Path file = Paths.get(System.getProperty("standin.config", "stubs/server/server.properties"));
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(r);
            }
        }
    }

    String get(String key, String def) {
        String v = System.getProperty("standin." + key, props.getProperty(key, def));
        return v == null ? null : v.trim();
    }

    /** A path, relative to the working directory (the project root). */
    Path path(String key, String def) {
        return Paths.get(get(key, def)).toAbsolutePath().normalize();
    }

    long seconds(String key, long def) {
        return Long.parseLong(get(key, String.valueOf(def)));
    }

    List<Integer> ports() {
        List<Integer> out = new ArrayList<>();
        for (String p : get("ports", "443,8443").split(",")) {
            if (!p.isBlank()) {
                out.add(Integer.parseInt(p.trim()));
            }
        }
        return out;
    }
}
