/*
 * Pages through a core with a Solr cursor mark. Subclasses set m_core and supply
 * buildContentQuery. next lazily creates a BatchRead whose loader runs that query for the site
 * with the current cursor mark, stores the returned next mark and returns one page of results.
 * Documents come back one at a time with the integer value of the id field, and null marks the
 * end.
 */
package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.solr.Core;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.params.CursorMarkParams;

// Common base for iterators that page through the documents of a core using a Solr cursor mark.
public abstract class SolrDocumentIterator implements ISolrIterator
{
    protected Core m_core;
    protected ISolrConnection m_solrConnection;
    protected int m_siteId;
    protected BatchRead<SolrDocument> m_batch;
    protected int m_batchSize;
    protected BaseDocumentFields.DocumentField<Integer> m_idField;
    protected String m_pagingToken;

    public SolrDocumentIterator(ISolrConnection solrConnection, int siteId, int batchSize) {
        m_solrConnection = solrConnection;
        m_siteId = siteId;
        m_batchSize = batchSize;
        m_idField = ContentDocumentFields.ID;
        m_pagingToken = CursorMarkParams.CURSOR_MARK_START;
    }

    @Override
    public ISolrIterator.SolrDocWithId next() {
        // Subclass constructors must assign m_core; otherwise the first call throws
        // IllegalArgumentException.
        Preconditions.checkArgument(m_core != null, "Core must be initialized");
        if (m_batch == null) {
            m_batch = initializeBatchReader();
        }
        SolrDocument doc = m_batch.next();
        if (doc == null) return null;

        Integer id = m_idField.getFieldValueFromDocument(doc);
        return new ISolrIterator.SolrDocWithId(id, doc);
    }

    @Override
    public int getTotalItemsIterated() {
        // Zero until the first next creates the batch reader.
        return m_batch == null ? 0 : m_batch.getIteratedCount();
    }

    protected BatchRead<SolrDocument> initializeBatchReader() {
        m_batch = new BatchRead<>(m_batchSize, null,
                lastReadItem -> {
                    final SolrQuery query = buildContentQuery(m_siteId, m_batchSize);
                    query.set(CursorMarkParams.CURSOR_MARK_PARAM, m_pagingToken);

                    QueryResponse response = m_solrConnection.query(m_core, query);
                    // Saved before the page is returned, so the following load resumes where this
                    // page ended.
                    m_pagingToken = response.getNextCursorMark();
                    return response.getResults();
                });
        return m_batch;
    }

    /**
     * @param siteId site to iterate over
     * @param maxItems batch size to use
     * @return A SolrQuery instance configured to iterate over a core
     */
    protected abstract SolrQuery buildContentQuery(int siteId, int maxItems);

}
