package com.elverel.domain.export;

import java.util.List;

/**
 * The outcome of generating the mapping files of a site import: the warnings found on the way.
 */
public interface IMappingSourceResult {
    void warnAboutMissingBuiltIns(String mapperName);

    boolean hasWarnings();

    List<String> getWarnings();
}
