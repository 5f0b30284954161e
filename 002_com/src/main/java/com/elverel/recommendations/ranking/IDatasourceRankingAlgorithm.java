package com.elverel.recommendations.ranking;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedList;
import com.elverel.recommendations.graph.domain.DatasourceEntity;

import java.util.Collection;
import java.util.Map;

/**
 * Interface for all implemented datasource rankers.  The primary example of
 * a datasource ranker is DatasourceRankingByUserFactors. It relies on user preferences via
 * ALS (implicit alternating least squares) to determine the ranking of
 * the datasources.
 *
 */
@FunctionalInterface
public interface IDatasourceRankingAlgorithm {
    /**
     * Ranks the datasources
     *
     * @param actor The actor context for the ranking
     * @param datasources The list of datasources to rank
     * @param params Additional parameters for the ranking (including table names)
     *
     * @return The ranked list of the datasources
     */
    RankedList rankDatasources(IActor actor, Collection<DatasourceEntity> datasources, Map<String, String> params);
}
