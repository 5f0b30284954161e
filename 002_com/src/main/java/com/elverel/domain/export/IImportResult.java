package com.elverel.domain.export;

import java.util.List;

/**
 * The outcome of finishing a site import: whether it succeeded and, if not, why.
 */
public interface IImportResult {
    boolean isSuccess();

    List<String> getErrorMessages();
}
