package com.elverel.tabadmin.configuration;

import java.nio.file.Path;

/**
 * Makes a configuration file from a source file, line by line: each line of the source goes to
 * the target as {@link #replace(String)} returns it.
 */
public abstract class AppFileCustomizer {

    private final Path m_sourcePath;
    private final Path m_targetPath;

    public AppFileCustomizer(Path sourcePath, Path targetPath) {
        m_sourcePath = sourcePath;
        m_targetPath = targetPath;
    }

    public Path getSourcePath() {
        return m_sourcePath;
    }

    public Path getTargetPath() {
        return m_targetPath;
    }

    /** The line as it goes into the target file. */
    public abstract String replace(String line);
}
