// Stand-in for the Folia/Paper server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values = new HashMap<>();

    /** A missing or empty file has no values */
    public FileConfiguration(File file) {
        if (!file.exists()) {
            return;
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> read = new Yaml().load(in);
            if (read != null) {
                values.putAll(read);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's value, or def where the key is absent */
    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number number ? number.doubleValue() : def;
    }
}
