package com.elverel.tabadmin.restore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads a backup's manifest: one line per top-level file or folder of the backup, its name and its
 * size in bytes separated by a tab (the last tab, so names may hold tabs), e.g.
 * {@code workgroup.pg_dump\t1048576}. Blank lines are skipped. The format is this project's choice;
 * it matches the tab-separated lines services report their requirements in.
 */
public final class RestoreManifestOnDisk {

    private RestoreManifestOnDisk() {
    }

    /** The files the filter accepts, at their size in the backup, plus the padding. */
    public static RestoreRequirements toRestoreRequirements(Path manifestPath, Predicate<String> requiredFiles,
                                                            long paddingBytes) throws IOException {
        return toRestoreRequirements(manifestPath, requiredFiles,
            RestoreRequirements.withUnchangedFileSize(name -> true), paddingBytes);
    }

    /**
     * The files the filter accepts, with the space the estimator gives each, plus the padding.
     *
     * @throws IOException when the manifest cannot be read or a line is malformed
     */
    public static RestoreRequirements toRestoreRequirements(Path manifestPath, Predicate<String> requiredFiles,
                                                            RestoreRequirements.ISpaceEstimator estimator,
                                                            long paddingBytes) throws IOException {
        List<String> files = new ArrayList<>();
        long space = paddingBytes;
        for (String line : Files.readAllLines(manifestPath, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int tab = line.lastIndexOf('\t');
            if (tab <= 0) {
                throw new IOException("Malformed manifest line in " + manifestPath + ": " + line);
            }
            String name = line.substring(0, tab);
            long size;
            try {
                size = Long.parseLong(line.substring(tab + 1).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Malformed size in manifest " + manifestPath + ": " + line, e);
            }
            if (requiredFiles.test(name)) {
                files.add(name);
                space += estimator.estimate(name, size);
            }
        }
        return new RestoreRequirements(files, space);
    }
}
