package com.elverel.recommendations.ranking;

import com.elverel.domain.recommendations.TableRelevanceResponse;

import java.util.Collection;
import java.util.Map;

/**
 * Note the parameter order: queryParams comes first here, unlike
 * ITableRankingAlgorithm.rankTables.
 */
public interface ITableRanker {

    /**
     * Rank the tables provided with the requested table details
     *
     * @param queryParams parameters for the connection request
     * @param tableNames  Names of the tables to rank
     * @return TableRelevanceResponse with the details of the ranking
     */
    TableRelevanceResponse rankTables(Map<String, String> queryParams,
                                      Collection<String> tableNames);
}
