package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.solr.Core;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * An iterator used to iterate over the entire collection of
 * solr documents in a core for a given site_id
 * DOES NOT SUPPORT removal of elements during iteration.
 */
public class SolrCoreIterator extends SolrDocumentIterator
{
    /**
     * @param core must be a core other than Core.CONTENT
     */
    public SolrCoreIterator(ISolrConnection solrConnection, Core core, int siteId, int batchSize) {
        super(solrConnection, siteId, batchSize);
        Preconditions.checkArgument(core != Core.CONTENT, "Content Core cannot be iterated using SolrCoreIterator");
        m_core = core;
    }

    @Override
    protected SolrQuery buildContentQuery(int siteId, int maxItems) {
        return new SolrQuery("*:*")
                .addFilterQuery(ContentDocumentFields.SITE_ID.getName() + ":" + siteId)
                .setSort(ContentDocumentFields.ID.getName(), SolrQuery.ORDER.asc)
                .setRows(maxItems);
    }
}
