package com.elverel.recommendations.ranking;

import com.elverel.recommendations.representation.TableRelevanceResponseBuilder;

import java.util.Collection;
import java.util.Map;

/**
 * Functional interface for implementing table ranking algorithms
 *
 */
@FunctionalInterface
public interface ITableRankingAlgorithm {
    /**
     * The interface for table ranking algorithms.  The implementation of this
     * interface should allow each table to be ranked but the implementor has
     * a choice of how to gather this information.
     *
     *
     * @param tableNames The list of table names to be ranked
     * @param queryParams The map of query parameters
     *
     * @return A TableRelevanceResponseBuilder built from the table ranking
     */
    TableRelevanceResponseBuilder rankTables(Collection<String> tableNames, Map<String, String> queryParams);
}
