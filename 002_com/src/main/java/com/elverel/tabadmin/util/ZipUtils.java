package com.elverel.tabadmin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Reads files out of a backup that is either a zip archive or a folder holding the same content
 * ("flat" backup). Paths inside the backup are relative, with any separator.
 */
public final class ZipUtils {

    /** Work on one file taken out of a backup; may throw. */
    @FunctionalInterface
    public interface IFileConsumer {
        void accept(Path file) throws Exception;
    }

    private ZipUtils() {
    }

    /** Whether the backup holds the file or folder. */
    public static boolean contains(Path backupPath, Path relativePath) {
        if (Files.isDirectory(backupPath)) {
            return Files.exists(backupPath.resolve(relativePath));
        }
        String name = entryName(relativePath);
        try (ZipFile zip = new ZipFile(backupPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String entry = entries.nextElement().getName();
                if (entry.equals(name) || entry.startsWith(name + "/")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read backup " + backupPath, e);
        }
    }

    /**
     * Applies the function to the file: in place for a folder backup, else to a copy taken out
     * of the archive into a temporary file that is deleted afterwards.
     */
    public static <T> T withFileFromBackup(Path backupPath, Path relativePath, Function<Path, T> function) {
        if (Files.isDirectory(backupPath)) {
            return function.apply(backupPath.resolve(relativePath));
        }
        Path extracted = extract(backupPath, relativePath);
        try {
            return function.apply(extracted);
        } finally {
            FileUtils.deleteQuietly(extracted.toFile());
        }
    }

    /** Like withFileFromBackup, for work that returns nothing and may throw. */
    public static void withFileFromBackup2(Path backupPath, Path relativePath, IFileConsumer consumer) throws Exception {
        if (Files.isDirectory(backupPath)) {
            consumer.accept(backupPath.resolve(relativePath));
            return;
        }
        Path extracted = extract(backupPath, relativePath);
        try {
            consumer.accept(extracted);
        } finally {
            FileUtils.deleteQuietly(extracted.toFile());
        }
    }

    /** Copies the folder and everything below it out of the backup to the target folder. */
    public static void copyDirectoryFromPossibleArchive(Path backupPath, Path relativeDirectory, Path target)
        throws IOException {
        if (Files.isDirectory(backupPath)) {
            FileUtils.copyDirectory(backupPath.resolve(relativeDirectory).toFile(), target.toFile());
            return;
        }
        String prefix = entryName(relativeDirectory) + "/";
        Path normalizedTarget = target.toAbsolutePath().normalize();
        try (ZipFile zip = new ZipFile(backupPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().startsWith(prefix)) {
                    continue;
                }
                Path destination = normalizedTarget.resolve(entry.getName().substring(prefix.length())).normalize();
                if (!destination.startsWith(normalizedTarget)) {
                    throw new IOException("Backup entry " + entry.getName() + " points outside " + target);
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(destination);
                } else {
                    Files.createDirectories(destination.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static Path extract(Path backupPath, Path relativePath) {
        String name = entryName(relativePath);
        try (ZipFile zip = new ZipFile(backupPath.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                throw new IOException(name + " is not in backup " + backupPath);
            }
            Path extracted = Files.createTempFile("backup-", "-" + relativePath.getFileName());
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, extracted, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | RuntimeException e) {
                FileUtils.deleteQuietly(extracted.toFile());
                throw e;
            }
            return extracted;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + name + " from backup " + backupPath, e);
        }
    }

    private static String entryName(Path relativePath) {
        return relativePath.toString().replace('\\', '/');
    }
}
