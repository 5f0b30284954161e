package com.elverel.domain.extracts.dataupdate;

import java.nio.file.Path;

/**
 * A source data file of a data update, downloaded to the local working directory.
 */
public class SourceFile {
    public final String name;
    public final SourceFileType type;
    public final Path path;

    public SourceFile(String logicalName, SourceFileType type, Path path) {
        this.name = logicalName;
        this.type = type;
        this.path = path;
    }
}
