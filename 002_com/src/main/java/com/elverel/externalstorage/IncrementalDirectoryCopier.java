/*
 * Entry point for incremental directory copies: copy checks its arguments, makes sure the
 * destination's parent exists, and delegates to copyInternal. That method creates the destination
 * root, chooses a visitor, walks the source tree and returns the visitor's DirectoryCopyResult
 * with the walk's duration. The visitor choice rests on whether the source equals the internal
 * data engine directory named in settings.
 */
package com.elverel.externalstorage;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;

public final class IncrementalDirectoryCopier {

    static final String INTERNAL_DIR = "nats.internal.dataengine_dir";

    private IncrementalDirectoryCopier() {
    }

    public static DirectoryCopyResult copy(Path source, Path destinationDirectory, IConfigurationSettings settings) throws Exception {
        // A missing source fails with IllegalArgumentException before anything is created.
        if (source == null || !source.toFile().exists()) {
            throw new IllegalArgumentException("Source doesn't exist!");
        }
        if (destinationDirectory == null) {
            throw new IllegalArgumentException("Destination is required!");
        }
        Files.createDirectories(destinationDirectory.getParent());
        return copyInternal(source, destinationDirectory, settings);
    }

    @VisibleForTesting
    static DirectoryCopyResult copyInternal(Path source, Path destination, IConfigurationSettings settings) throws IOException {
        CopyOption[] copyOptions = {StandardCopyOption.COPY_ATTRIBUTES};
        if (!destination.toFile().exists()) {
            // Copies only the root directory entry with its attributes; the visitor then fills it.
            Files.copy(source, destination, copyOptions);
        }
        AbstractIncrementalCopyVisitor copyVisitor;

        // The configured internal directory as source flattens wrapped files through
        // CopyToFileSystemVisitor; any other source wraps depth-four files through
        // CopyToFileStoreVisitor.
        if (isEnablingExternalFileStore(source, settings)) {
            copyVisitor = new CopyToFileSystemVisitor(source, destination, settings);
        } else {
            copyVisitor = new CopyToFileStoreVisitor(source, destination, settings);
        }

        // Timed separately from the visitor's m_start, which is set when the visitor is built and
        // feeds only its progress lines.
        final Instant start = Instant.now();
        Files.walkFileTree(source, copyVisitor);
        final Duration elapsed = Duration.between(start, Instant.now());
        DirectoryCopyResult copyInfo = copyVisitor.getCopyInfo();
        copyInfo.setElapsed(elapsed);
        return copyInfo;
    }

    @VisibleForTesting
    static boolean isEnablingExternalFileStore(Path source, IConfigurationSettings settings) {
        Path internalDataEngineDirectory = Paths.get(settings.getString(INTERNAL_DIR));

        // Path.equals compares the paths as given without touching the file system, so a relative
        // or differently spelled path to the same directory counts as different.
        return source.equals(internalDataEngineDirectory);
    }

}
