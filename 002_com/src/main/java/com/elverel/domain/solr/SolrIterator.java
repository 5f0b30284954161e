/*
 * Each call to next returns one SolrDocumentList from a batch fetched by queryInternalForSyncIndex
 * at the current offset. When a full batch is used up, the offset grows by the batch size and the
 * next batch is fetched; a short or empty batch ends iteration with null. Every call first checks
 * the leader-change set.
 */
package com.elverel.domain.solr;

import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.exception.LeaderChangedException;
import com.elverel.solr.Core;

import java.util.List;
import java.util.Set;

import org.apache.solr.common.SolrDocumentList;

// Pages through a core's documents for a site in offset-based batches.
public class SolrIterator
{
    private final ISolrWriter m_solrWriter;
    private final CoreProperties m_coreProperties;
    private final int m_batchSize;
    private final Integer m_siteId;

    private int m_offset = 0;
    private int m_pos= 0;
    /**
     * -1 means no batch has been fetched yet, so the first next fetches at offset 0.
     */
    private int m_curBatchSize = -1;
    private List<SolrDocumentList> m_docs;
    private Set<Core> m_leaderChanges;

    SolrIterator(ISolrWriter solrWriter, CoreProperties coreProperties, Integer siteId, int batchSize, Set<Core> leaderChanges) {
        m_solrWriter = solrWriter;
        m_coreProperties = coreProperties;
        m_batchSize = batchSize;
        m_siteId = siteId;
        m_leaderChanges = leaderChanges;
    }

    SolrDocumentList next() {
        throwIfLeaderChanged();

        if (m_curBatchSize == -1) {
            m_docs = m_solrWriter.queryInternalForSyncIndex(m_coreProperties, m_siteId, m_offset, m_batchSize);
            m_curBatchSize = m_docs.size();
        }
        if (m_pos >= m_curBatchSize) {
            // With a batch size of 100, a first fetch of 40 ends iteration after 40 items. A fetch
            // of 100 moves the offset to 100 and fetches again, and an empty result there returns
            // null.
            if (m_curBatchSize < m_batchSize) {
                return null;
            }
            else if (m_curBatchSize == m_batchSize) {
                m_offset = m_offset + m_curBatchSize;
                m_docs = m_solrWriter.queryInternalForSyncIndex(m_coreProperties, m_siteId, m_offset, m_batchSize);
                m_pos = 0;
                m_curBatchSize = m_docs.size();
                if (m_curBatchSize == 0)
                    return null;
            }
        }
        SolrDocumentList doc = m_docs.get(m_pos);
        m_pos++;
        return doc;
    }

    void throwIfLeaderChanged() {
        Core core = m_coreProperties.getSolrCore();
        // The set is held by reference, so a core added to it after construction makes the next
        // call throw LeaderChangedException. A null set turns the check off.
        if (m_leaderChanges != null && m_leaderChanges.contains(core)) {
            throw new LeaderChangedException(core);
        }
    }
}
