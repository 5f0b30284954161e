package com.elverel.domain.solr;

/**
 * Figures of one Solr core: how many documents it holds.
 */
class SolrCoreStats {

  private final long m_numDocs;

  public SolrCoreStats(final long numDocs) {
    m_numDocs = numDocs;
  }

  public long getNumDocs() {
    return m_numDocs;
  }
}
