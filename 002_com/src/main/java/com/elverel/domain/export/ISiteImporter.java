package com.elverel.domain.export;

import java.io.File;

/**
 * Imports a site from an export file in steps: load it, generate the mapping files, validate the
 * edited mapping files, and finish.
 */
public interface ISiteImporter {
    IImportJob startImport(Config config, String siteUrlNamespace, File exportFile) throws InterruptedException;

    IMappingSourceResult stepTwo(Config config, File workingDirectory) throws InterruptedException;

    void regenerateMappingFiles(Config config, File workingDirectory) throws InterruptedException;

    IValidationResult validateMappingFiles(Config config, File workingDirectory) throws InterruptedException;

    IImportResult finishImport(Config config, File workingDirectory, boolean continueOnIgnorableErrors) throws Exception;
}
