/*
 * Collects the names of mappers whose built-in entities could not be filtered and turns them into
 * a single warning. The warning also names each mapper's source data file, taken from the
 * ImportJob.
 */
package com.elverel.domain.export;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MappingSourceResult implements IMappingSourceResult {

    private final List<String> m_mappersMissingBuiltIns = new ArrayList<String>();
    private final ImportJob m_importJob;

    public MappingSourceResult(ImportJob importJob) {
        m_importJob = importJob;
    }

    @Override
    public void warnAboutMissingBuiltIns(String mapperName) {
        // Names are appended in call order, and duplicates are kept.
        m_mappersMissingBuiltIns.add(mapperName);
    }

    @Override
    public boolean hasWarnings() {
        return !m_mappersMissingBuiltIns.isEmpty();
    }

    @Override
    public List<String> getWarnings() {
        // Always returns a list of exactly one message, even when no mapper was added, in which
        // case both lists in it print empty.
        List<String> warnings = new ArrayList<String>();
        warnings.add(String.format(
                "WARNING: Built-in entities could not be filtered from the following entity mapper(s): %s, so please proceed more cautiously with mapping. "
                        + "You may also need to manually remove the built-in entities from the source data files: %s", mapperNames(), sourceDataFilenames()));
        return warnings;
    }

    private String mapperNames() {
        return StringUtils.join(m_mappersMissingBuiltIns, ", ");
    }

    private String sourceDataFilenames() {
        List<String> sourceDataFilenames = new ArrayList<String>();
        for (String mapperName : m_mappersMissingBuiltIns) {
            // For mapper Users this adds sourceUsersEntries.txt, the bare file name without its
            // directory.
            sourceDataFilenames.add(m_importJob.getSourceMappingInfoFile(mapperName).getName());
        }

        return StringUtils.join(sourceDataFilenames, ", ");
    }
}
