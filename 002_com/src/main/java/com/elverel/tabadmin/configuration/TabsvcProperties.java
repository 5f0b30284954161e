package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.util.YamlFile;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads the settings files of tabsvc and of installations from before TSM: a YAML file of flat
 * keys (workgroup.yml) or a Java properties file.
 */
public final class TabsvcProperties {

    private TabsvcProperties() {
    }

    /**
     * The file's settings. A YAML mapping gives each top-level key with its value as text (null
     * values are left out); any other content is read as Java properties.
     *
     * @throws UncheckedIOException when the file cannot be read
     */
    public static Properties readTabsvcProperties(Path path) {
        String content;
        try {
            content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }

        Properties properties = new Properties();
        Map<String, Object> yaml = null;
        try (Reader reader = new StringReader(content)) {
            yaml = YamlFile.load(reader);
        } catch (YAMLException | ClassCastException | IOException e) {
            // Not a YAML mapping: read below as properties.
        }
        if (yaml != null) {
            yaml.forEach((key, value) -> {
                if (key != null && value != null) {
                    properties.setProperty(key, value.toString());
                }
            });
            return properties;
        }
        try (Reader reader = new StringReader(content)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + path, e);
        }
        return properties;
    }
}
