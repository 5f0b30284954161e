package com.elverel.tabadmin.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Utility methods related to java.util.Properties files.
 */
public final class PropertiesFile {

    private PropertiesFile() {
    }

    /**
     * Loads a properties file into an in memory Properties object from a specified path. It throws an exception if the
     * file does not exist.
     *
     * @param filePath
     *            The path to the properties file.
     * @return Properties
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Properties load(Path filePath) throws FileNotFoundException, IOException {
        Properties props = new Properties();

        try (InputStream stream = new FileInputStream(filePath.toFile())) {
            props.load(stream);
        }
        return props;
    }

    /**
     * Write out a properties file of the given map at the specified file path. This orders the properties alphabetically
     * to make it easier to scan through.
     *
     * @param filePath
     *            The path to the properties file.
     * @param props
     *            The Properties to write out
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void write(final Path filePath, final Properties props)
            throws FileNotFoundException, IOException {
        // Order properties alphabetically to make it easier to read through.
        Properties properties = new Properties() {
            // TreeSet and TreeMap sort the keys by natural order, so every key must be a String or otherwise
            // mutually comparable, or ClassCastException is thrown.
            @Override
            public synchronized Enumeration<Object> keys() {
                return Collections.enumeration(new TreeSet<>(super.keySet()));
            }

            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                Map<Object, Object> sorted = new TreeMap<>();
                for (Map.Entry<Object, Object> entry : super.entrySet()) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
                return sorted.entrySet();
            }
        };

        // Only entries held directly are copied; defaults of props are not written. props itself
        // is left unchanged.
        properties.putAll(props);

        try (FileWriter writer = new FileWriter(filePath.toFile())) {
            // A null comment means only the timestamp line precedes the entries.
            properties.store(writer, null);
        }
    }
}
