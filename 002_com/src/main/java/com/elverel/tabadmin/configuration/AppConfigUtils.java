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

    /** Puts the attributes of the service that its properties file names: its name (service.name). */
    public static void putServiceAttributesToProperties(Map<String, Object> properties, String serviceName,
                                                        IConfigurationSettings appConfig) {
        properties.put("service.name", serviceName);
    }

    /**
     * With SAML on, puts the content of the SAML certificate file (wgserver.saml.cert.file) into
     * the configuration as wgserver.saml.cert.file_bytes, the way certificate contents travel in
     * the configuration.
     */
    public static void setSamlCertContent(IConfigurationSettings config) {
        Object enabled = config.get("wgserver.saml.enabled");
        Object certFile = config.get("wgserver.saml.cert.file");
        if (enabled == null || !Boolean.parseBoolean(enabled.toString().trim()) || certFile == null
            || certFile.toString().trim().isEmpty()) {
            return;
        }
        Path path = java.nio.file.Paths.get(certFile.toString().trim());
        if (!Files.exists(path)) {
            return;
        }
        try {
            config.put("wgserver.saml.cert.file_bytes", new String(Files.readAllBytes(path), java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Cannot read the SAML certificate " + path, e);
        }
    }

    /**
     * Writes the customizer's target file from its source file, each line as the customizer
     * replaces it, with the line separator of the platform.
     */
    public static void populatePlaceholderFile(AppFileCustomizer customizer) throws IOException {
        java.util.List<String> lines = Files.readAllLines(customizer.getSourcePath(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.List<String> replaced = new ArrayList<>(lines.size());
        for (String line : lines) {
            replaced.add(customizer.replace(line));
        }
        Path target = customizer.getTargetPath();
        if (target.toAbsolutePath().getParent() != null) {
            Files.createDirectories(target.toAbsolutePath().getParent());
        }
        Files.write(target, replaced, java.nio.charset.StandardCharsets.UTF_8);
    }
}
