package com.vallalor.loom.doc.maestrodocument;

import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * Moves the packaged files of a flow document (those kept in one of its folders, such as the
 * connections' files) between the document and a folder on disk.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Puts the files of {@code sourceFolder/directory} into the document's archive, under
     * {@code directory}; with {@code repackage}, the files the archive had there are dropped first.
     * Nothing is done for a document that is not packaged or a folder that holds no files.
     *
     * @return whether files were put into the archive
     */
    public static boolean packPackagedFiles(ZipFile document, String directory, String sourceFolder, boolean packaged,
                                            boolean repackage, Logger logger) {
        final Path source = Paths.get(sourceFolder, directory);
        if (!packaged || !Files.isDirectory(source)) {
            return false;
        }
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (IOException e) {
            throw new LoomIOException("Cannot list the files of " + source, e);
        }
        if (files.isEmpty()) {
            return false;
        }
        final String prefix = directory.endsWith("/") ? directory : directory + "/";
        final File archive = new File(document.getName());
        try {
            final File temporary = File.createTempFile("flow", ".tmp", archive.getAbsoluteFile().getParentFile());
            try {
                try (OutputStream file = Files.newOutputStream(temporary.toPath()); ZipOutputStream out = new ZipOutputStream(file)) {
                    final Map<String, Path> added = new LinkedHashMap<>();
                    for (Path path : files) {
                        added.put(prefix + source.relativize(path).toString().replace(File.separatorChar, '/'), path);
                    }
                    final Enumeration<? extends ZipEntry> entries = document.entries();
                    while (entries.hasMoreElements()) {
                        final ZipEntry entry = entries.nextElement();
                        if (added.containsKey(entry.getName()) || (repackage && entry.getName().startsWith(prefix))) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        try (InputStream in = document.getInputStream(entry)) {
                            in.transferTo(out);
                        }
                        out.closeEntry();
                    }
                    for (Map.Entry<String, Path> entry : added.entrySet()) {
                        out.putNextEntry(new ZipEntry(entry.getKey()));
                        Files.copy(entry.getValue(), out);
                        out.closeEntry();
                    }
                }
                Files.move(temporary.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temporary.toPath());
            }
        } catch (IOException e) {
            throw new LoomIOException("Cannot package the files of " + source + " into " + archive, e);
        }
        if (logger != null) {
            logger.info("Packaged {} files of {} into the flow document", files.size(), directory);
        }
        return true;
    }

    /**
     * Writes the files the document keeps under {@code directory} to the same relative paths in
     * {@code destinationFolder} (made, with {@code createFolder}, if it is missing). A file that
     * would land outside the destination makes the document invalid.
     *
     * @return the path each file was written to, by its name in the document
     */
    public static Map<String, String> unpackPackagedFiles(ZipFile document, String directory, String destinationFolder,
                                                          boolean createFolder, Logger logger, LoomDoc loomDoc) {
        final String prefix = directory.endsWith("/") ? directory : directory + "/";
        final Path destination = Paths.get(destinationFolder).toAbsolutePath().normalize();
        final Map<String, String> unpacked = new LinkedHashMap<>();
        try {
            if (createFolder) {
                Files.createDirectories(destination);
            }
            final Enumeration<? extends ZipEntry> entries = document.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                final Path target = destination.resolve(entry.getName()).normalize();
                if (!target.startsWith(destination)) {
                    throw new InvalidRelativePathException("The flow document names a file outside its folder: " + entry.getName());
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = document.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                unpacked.put(entry.getName(), target.toString());
            }
        } catch (IOException e) {
            throw new LoomIOException("Cannot unpack the files of " + directory + " to " + destination, e);
        }
        if (logger != null) {
            logger.info("Unpacked {} files of {} from the flow document", unpacked.size(), directory);
        }
        return unpacked;
    }
}
