/*
 * Loads and saves Properties as UTF-8 text. Loading treats a missing file as empty, and saving
 * writes the entries sorted by key to a temporary file in the target's directory, then moves it
 * over the target.
 */
package com.elverel.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties files read and written in UTF-8.
 */
public final class PropertiesFile
{
    private PropertiesFile()
    {
    }

    /** The file's properties, or none when the file does not exist. */
    public static Properties loadOrDefault(Path file) throws IOException
    {
        Properties properties = new Properties();
        if (Files.exists(file))
        {
            // Reads through a UTF-8 reader, since Properties.load on a raw stream would decode
            // ISO-8859-1.
            try (InputStream in = Files.newInputStream(file);
                 java.io.Reader reader = new java.io.InputStreamReader(in, StandardCharsets.UTF_8))
            {
                properties.load(reader);
            }
        }
        return properties;
    }

    /**
     * Writes the properties sorted by key, through a temporary file moved into place, so a reader
     * never sees half a file.
     */
    public static void storeSorted(Path file, Properties properties) throws IOException
    {
        Properties sorted = new Properties()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public java.util.Set<java.util.Map.Entry<Object, Object>> entrySet()
            {
                // Entries are ordered by the string form of their keys, so keys b, a, c come out
                // as a, b, c; two keys with equal strings would keep only one.
                java.util.Set<java.util.Map.Entry<Object, Object>> entries =
                        new TreeSet<>((a, b) -> a.getKey().toString().compareTo(b.getKey().toString()));
                entries.addAll(super.entrySet());
                return entries;
            }
        };
        sorted.putAll(properties);
        // Made absolute first, so a bare file name still has a parent directory.
        Path directory = file.toAbsolutePath().getParent();
        Files.createDirectories(directory);
        // The temporary file sits in the same directory as the target, so the move stays on one
        // file system and can be atomic.
        Path temp = Files.createTempFile(directory, file.getFileName().toString(), ".tmp");
        try
        {
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8))
            {
                sorted.store(writer, null);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        finally
        {
            // After a successful move the temporary file is gone and this does nothing; after a
            // failure it removes the leftover.
            Files.deleteIfExists(temp);
        }
    }
}
