package com.elverel.sos;

import com.elverel.sos.interfaces.PathVisitResult;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Helpers shared by the providers. */
public final class SosUtils {
    private SosUtils() {
    }

    /**
     * Copies src into dest: a file to the file dest, a folder's content into the folder dest,
     * which may be in another file system (a zip file system, for example).
     */
    public static PathVisitResult copyPath(final Path src, final Path dest) throws IOException {
        if (Files.isRegularFile(src)) {
            if (dest.getParent() != null) {
                Files.createDirectories(dest.getParent());
            }
            Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
            return new PathVisitResult(dest, 0, 1, Files.size(src));
        }
        final int[] folders = {0};
        final int[] files = {0};
        final long[] bytes = {0};
        Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Path target = resolve(dest, src.relativize(dir));
                Files.createDirectories(target);
                if (!dir.equals(src)) {
                    folders[0]++;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, resolve(dest, src.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
                files[0]++;
                bytes[0] += attrs.size();
                return FileVisitResult.CONTINUE;
            }
        });
        return new PathVisitResult(dest, folders[0], files[0], bytes[0]);
    }

    /** Resolves a relative path of one file system against a path of another, name by name. */
    private static Path resolve(Path base, Path relative) {
        Path result = base;
        for (Path name : relative) {
            if (!name.toString().isEmpty()) {
                result = result.resolve(name.toString());
            }
        }
        return result;
    }

    /** Identifiers in the global site context for the given ids. */
    public static List<SosItemIdentifier> convertIDsToItemIdentifier(List<String> ids) {
        if (ids == null) {
            return Collections.emptyList();
        }
        return ids.stream()
                  .map(id -> new SosItemIdentifier(SiteIsolationHelper.getGlobalSiteContext(), id))
                  .collect(Collectors.toList());
    }
}
