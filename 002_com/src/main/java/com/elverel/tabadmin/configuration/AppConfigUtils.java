package com.elverel.tabadmin.configuration;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers of the services' configuration deployers.
 */
public final class AppConfigUtils {
    public static final String TEMPLATE_EXTENSION = ".ftl";

    private AppConfigUtils() {
    }

    /** The templates ({@value #TEMPLATE_EXTENSION} files) in the directory and below it; none when it is missing. */
    public static Collection<File> getTemplateFilesFromDirectory(Path directory) {
        if (directory == null || !Files.isDirectory(directory)) {
            return Collections.emptyList();
        }
        try (Stream<Path> files = Files.walk(directory)) {
            return files.filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().endsWith(TEMPLATE_EXTENSION))
                .sorted()
                .map(Path::toFile)
                .collect(Collectors.toCollection(ArrayList::new));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list the templates of " + directory, e);
        }
    }

    /**
     * Writes the settings as a Java properties file: a list value as its items joined with
     * commas, null values left out.
     */
    public static void writeAppPropertiesFile(Path file, Map<String, ?> settings) throws IOException {
        Map<String, String> sorted = new TreeMap<>();
        settings.forEach((key, value) -> {
            if (value instanceof Collection) {
                sorted.put(key, ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(",")));
            } else if (value != null) {
                sorted.put(key, value.toString());
            }
        });
        Properties properties = new Properties();
        properties.putAll(sorted);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
