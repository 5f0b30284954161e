package com.elverel.domain.site;

import java.util.List;

/**
 * The outcome of validating the workbooks and datasources of a site: successful when no error was
 * recorded.
 */
public interface IResourceValidationResult {

    void addError(String error);

    boolean isSuccess();

    List<String> getErrorMessages();
}
