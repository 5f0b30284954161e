package com.elverel.recommendations.ranking;

import com.elverel.recommendations.graph.domain.DatasourceEntity;

/**
 * The filter for the ranker.  Any datasources that have a false response to
 * isAllowedByDatasourceFilter will be filtered from recommendations.
 *
 */
@FunctionalInterface
public interface IDatasourceFilter {
    /**
     * Returns true if the datasource should be considered in the recommendation
     * and false otherwise.
     *
     * @param datasource The datasource to check for filtering
     *
     * @return True if the datasource is allowed, false if it should be filtered
     */
    public boolean isAllowedByDatasourceFilter(DatasourceEntity datasource);
}
