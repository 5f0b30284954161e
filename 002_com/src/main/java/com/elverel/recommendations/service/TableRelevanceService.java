/*
 * Thin component that passes a query's value map and the known table names to the injected table
 * ranker and returns its relevance response unchanged.
 */
package com.elverel.recommendations.service;

import com.elverel.domain.recommendations.TableRelevanceResponse;
import com.elverel.recommendations.ranking.ITableRanker;

import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TableRelevanceService {

  private final ITableRanker m_tableRanker;

  @Inject
  public TableRelevanceService(final ITableRanker tableRanker) {
    m_tableRanker = tableRanker;
  }

  public TableRelevanceResponse get(final Map<String, String> queryValueMap,
                                    final Collection<String> knownTables) {
    // Inputs reach the ranker as given, with no checks here.
    return m_tableRanker.rankTables(queryValueMap, knownTables);
  }
}
