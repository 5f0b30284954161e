/*
 * Holds the per-core stats map built by SolrReader.getStats.
 */
package com.elverel.domain.solr;

import com.elverel.solr.Core;

import java.util.Map;

class SolrStats {

  private Map<Core, SolrCoreStats> m_coreStats;

  public SolrStats(final Map<Core, SolrCoreStats> coreStats) {
    m_coreStats = coreStats;
  }
}
