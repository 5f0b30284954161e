package com.elverel.domain.extracts.dataupdate;

import java.nio.file.Path;
import java.util.List;

/**
 * The actions of a data update, ready to run on the target extract file with the downloaded
 * source files.
 */
@FunctionalInterface
public interface IHyperDataUpdateActionBatch {
    void execute(List<SourceFile> sourceFiles, Path targetFile);
}
