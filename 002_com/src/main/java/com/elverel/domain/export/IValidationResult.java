package com.elverel.domain.export;

import java.io.File;
import java.util.List;

/**
 * The outcome of validating the mapping files of a site import: one error per mapping file that
 * failed, naming the file that lists its errors.
 */
public interface IValidationResult {
    void addError(File mappingFile, File errorFile);

    boolean isSuccess();

    List<String> getErrorMessages();
}
