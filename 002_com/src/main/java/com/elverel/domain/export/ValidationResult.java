/*
 * Records each failed mapping file, with absolute paths to that file and to the file that holds
 * its errors.
 */
package com.elverel.domain.export;

import java.io.File;

public class ValidationResult extends AbstractResult implements IValidationResult {

    @Override
    public void addError(File mappingFile, File errorFile) {
        addError(String.format("Validation failed for mapping file %s - See errors in %s",
                mappingFile.getAbsolutePath(), errorFile.getAbsolutePath()));
    }
}
