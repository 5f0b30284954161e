package com.elverel.tabadmin.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Utility methods related to YAML files.
 */
public final class YamlFile {

    private YamlFile() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> load(final Reader reader) {
        Yaml yaml = new Yaml();
        // An empty document yields null. A top-level list or scalar throws ClassCastException.
        // Nested value types are not checked.
        return (Map<String, Object>) yaml.load(reader);
    }

    /**
     * Like load, but every whole number comes back as a Long (not an Integer for small ones), in
     * nested maps and lists too, and an empty document gives an empty map.
     */
    public static Map<String, Object> loadWithNumbersAsLong(final Reader reader) {
        Map<String, Object> content = load(reader);
        if (content == null) {
            return new java.util.LinkedHashMap<>();
        }
        content.replaceAll((k, v) -> withNumbersAsLong(v));
        return content;
    }

    @SuppressWarnings("unchecked")
    private static Object withNumbersAsLong(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf(((Integer) value).longValue());
        }
        if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((k, v) -> withNumbersAsLong(v));
        } else if (value instanceof java.util.List) {
            ((java.util.List<Object>) value).replaceAll(YamlFile::withNumbersAsLong);
        }
        return value;
    }

    /**
     * Loads a UTF-8 encoded YAML file from the specified path.
     *
     * @param filePath
     * @return the parsed YAML mapping
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Map<String, Object> load(final Path filePath) throws FileNotFoundException, IOException {
        try (Reader reader = new BufferedReader(
                new InputStreamReader(Files.newInputStream(filePath), StandardCharsets.UTF_8));) {
            return load(reader);
        }
    }

    /**
     * @param filePath
     * @param data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void write(final Path filePath, final Map<String, Object> data)
            throws FileNotFoundException, IOException {
        // An existing file is truncated, and a missing one is created.
        try (Writer writer = new BufferedWriter(
                new OutputStreamWriter(Files.newOutputStream(filePath), StandardCharsets.UTF_8));) {
            write(writer, data);
        }
    }

    /**
     * Write the YAML output to the specified writer.
     *
     * @param writer
     * @param data
     */
    public static void write(final Writer writer, final Map<String, Object> data) {
        final DumperOptions options = new DumperOptions();
        // Writes a leading "---" document marker.
        options.setExplicitStart(true);
        // Nested maps and lists go one entry per line instead of inline {...} or [...].
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        final Yaml yaml = new Yaml(options);
        // The writer is not closed here; the caller owns it.
        yaml.dump(data, writer);
    }
}
