package com.elverel.domain.export;

import java.util.List;

/**
 * The outcome of a site export: whether it succeeded and, if not, why.
 */
public interface IExportResult {
    boolean isSuccess();

    List<String> getErrorMessages();
}
