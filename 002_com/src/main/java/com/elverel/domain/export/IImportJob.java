package com.elverel.domain.export;

import java.io.File;

/**
 * A site import in progress: its working directory, the temporary database the export is loaded
 * into, and the mapping files the administrator edits between the import steps.
 */
public interface IImportJob {
    File getWorkingDirectory();

    String getTempDBName();

    String getContext();

    File getMappingFilesDirectory();

    File getMappingFile(String mapperName);

    File getMappingErrorsFile(String mapperName);
}
