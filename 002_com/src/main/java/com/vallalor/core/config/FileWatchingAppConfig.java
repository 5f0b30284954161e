/*
 * Serves configuration from up to two property files and reloads them lazily. Every lookup first
 * calls current(), which compares each file's modification time with the one recorded at the last
 * load. On any difference it reads all the files anew into a fresh Properties object, so a change
 * on disk shows at the next lookup.
 */
package com.vallalor.core.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * An {@link IAppConfig} read from the application's property files (named by the system properties
 * {@code config.properties} and {@code connections.properties}), read again whenever one of them
 * has changed on disk since the last lookup.
 */
public class FileWatchingAppConfig extends AppConfig {

    public static final String[] FILE_SYSTEM_PROPERTIES = {"config.properties", "connections.properties"};

    private final List<File> m_files = new ArrayList<>();
    private long[] m_lastModified;
    private Properties m_properties = new Properties();

    public FileWatchingAppConfig() {
        for (String systemProperty : FILE_SYSTEM_PROPERTIES) {
            String path = System.getProperty(systemProperty);
            if (path != null && !path.isEmpty()) {
                // A "file:" prefix is stripped to leave a plain path. An unset or empty system
                // property adds no file.
                m_files.add(new File(path.startsWith("file:") ? path.substring("file:".length()) : path));
            }
        }
        // Starts at zero, the value File.lastModified gives for a missing file. The first lookup
        // therefore loads any file that exists.
        m_lastModified = new long[m_files.size()];
    }

    @Override
    public <T> Optional<T> getProperty(String key, Class<T> type) {
        return Optional.ofNullable(PropertyExtractor.convert(current().getProperty(key), type));
    }

    @Override
    public Set<String> getMatchingKeys(Predicate<String> predicate) {
        Set<String> keys = new TreeSet<>();
        for (String key : current().stringPropertyNames()) {
            if (predicate.test(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private synchronized Properties current() {
        boolean changed = false;
        long[] lastModified = new long[m_files.size()];
        for (int i = 0; i < m_files.size(); i++) {
            long modified = m_files.get(i).lastModified();
            lastModified[i] = modified;
            if (modified != m_lastModified[i]) {
                changed = true;
            }
        }
        if (changed) {
            // Files load in FILE_SYSTEM_PROPERTIES order into one object, so
            // connections.properties overrides the same key in config.properties. A file that has
            // vanished is skipped, and its keys drop out.
            Properties properties = new Properties();
            for (File file : m_files) {
                if (file.isFile()) {
                    try (InputStream in = Files.newInputStream(file.toPath())) {
                        properties.load(in);
                    } catch (IOException e) {
                        throw new UncheckedIOException("Cannot read " + file, e);
                    }
                }
            }
            m_properties = properties;
            // The times are stored only after a full load. A failed read therefore keeps the
            // previous properties, and the next lookup tries again.
            m_lastModified = lastModified;
        }
        return m_properties;
    }
}
