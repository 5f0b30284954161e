/*
 * Walks the published data-source documents of one site in the unified data-source core, returning
 * each data source only once. The query sorts by data-source id and then by content id, so
 * documents that share a data-source id come back next to each other. next therefore only has to
 * compare each document with the id it last returned.
 */
package com.elverel.domain.solr;

import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.solr.Core;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * used to iterate on published data source content in solr
 * enforces that duplicated data sources is iterated only once
 *
 */
public class PublishedDatasourceIterator extends SolrDocumentIterator {
    /**
     * Id of the last returned document; -1 before the first call.
     */
    private int m_currentId = -1;

    public PublishedDatasourceIterator(ISolrConnection solrConnection, int siteId, int batchSize) {
        super(solrConnection, siteId, batchSize);
        this.m_core = Core.UNIFIED_DATASOURCE;
        this.m_idField = UnifiedDatasourceDocumentFields.DATASOURCE_ID;
    }

    @Override
    public SolrDocWithId next() {
        SolrDocWithId next = super.next();
        if (next != null) {
            // if this id matches the last id, we want to skip it
            while (next != null && m_currentId == m_idField.getFieldValueFromDocument(next.getSolrDoc())) {
                next = super.next();
            }
            if (next != null) {
                m_currentId = next.getId();
            }
        }
        return next;
    }

    @Override
    protected SolrQuery buildContentQuery(int siteId, int maxItems) {
        // The secondary sort on content id gives the order within one data source, so batched
        // paging stays stable.
        return new SolrQuery("*:*").addFilterQuery(ContentDocumentFields.SITE_ID.getName() + ":" + siteId)
                .addFilterQuery(UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getName() + ":true")
                .setSort(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName(), SolrQuery.ORDER.asc)
                .addSort(ContentDocumentFields.ID.getName(), SolrQuery.ORDER.asc)
                .setRows(maxItems);
    }
}
