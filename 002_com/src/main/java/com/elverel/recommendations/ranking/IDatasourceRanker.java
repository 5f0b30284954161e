package com.elverel.recommendations.ranking;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.recommendations.RankedList;

import java.util.Map;

/**
 * Entry point for performing datasource (entire database) ranking.  The
 * ranking algorithm is dependent on the implementation of this class.
 *
 */
public interface IDatasourceRanker {
    /**
     * Rank the datasources for the given actor
     *
     * @param actor The actor for which the ranking is performed
     * @param queryValueMap The extra parameters that include things like the list of tables
     *
     * @return The RankedList representing the output of the ranker
     */
    public RankedList rankDatasources(IActor actor, Map<String, String> queryValueMap);
}
