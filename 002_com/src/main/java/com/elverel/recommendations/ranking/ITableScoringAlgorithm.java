package com.elverel.recommendations.ranking;

import com.elverel.recommendations.graph.domain.ConnectionEntity;

import java.util.Collection;
import java.util.Map;

/**
 * Class for the scoring algorithm for a given connection.  Used in
 * connection information ranking.
 *
 */
public interface ITableScoringAlgorithm {
    /**
     * Calculate the relative "popularity score" for each table referenced by the connections.
     *
     * @param activeConnections The connections whose tables are scored
     * @return Map of tables to their long score
     */
    Map<String, Long> scoreTables(Collection<ConnectionEntity> activeConnections);
}
