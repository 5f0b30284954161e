/*
 * Summarises a set of datasource infos for log lines. It records how many lack extracts, how many
 * have them, and the latest extract time known among them. toString prints these three values.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import java.time.Instant;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DatasourceInfoStatistics {
    private final int m_liveDatasources;
    private final int m_extractDatasources;
    private final Instant m_lastExtract;

    /**
     * Each info falls in exactly one count, so the counts add up to the set size. The latest time
     * is taken over all infos with a non-null time, live ones included, and is null if none has
     * one. For example, an empty set gives 0, 0 and null. One live info plus two extract infos
     * updated at t1 < t2 gives 1, 2 and t2.
     */
    public static DatasourceInfoStatistics create(Set<DatasourceInfo> datasourceInfos) {
        int liveDatasources = (int) datasourceInfos.stream().filter(d -> !d.hasExtracts()).count();
        int extractDatasources = (int) datasourceInfos.stream().filter(d -> d.hasExtracts()).count();
        Instant lastExtract = datasourceInfos
                .stream()
                .map(d -> d.getExtractLastUpdateTime())
                .filter(Objects::nonNull)
                .max((i1, i2) -> i1.compareTo(i2))
                .orElse(null);
        return new DatasourceInfoStatistics(liveDatasources, extractDatasources, lastExtract);
    }

    public DatasourceInfoStatistics(int liveDatasources, int extractDatasources, Instant lastExtract) {
        this.m_liveDatasources = liveDatasources;
        this.m_extractDatasources = extractDatasources;
        this.m_lastExtract = lastExtract;
    }

    public int getLiveDatasources() {
        return m_liveDatasources;
    }

    public int getExtractDatasources() {
        return m_extractDatasources;
    }

    public Instant getLastExtract() {
        return m_lastExtract;
    }

    @Override
    public String toString() {
        // Short-prefix style prints the simple class name followed by the bracketed field=value
        // pairs.
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("numLiveDatasources", m_liveDatasources);
        builder.append("numExtractDatasources", m_extractDatasources);
        builder.append("mostRecentExtract", m_lastExtract);
        return builder.toString();
    }
}
