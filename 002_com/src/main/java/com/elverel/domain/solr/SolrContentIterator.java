package com.elverel.domain.solr;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.solr.Core;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * An iterator used to iterate over the entire collection of
 * solr content documents for a site_id and a content type
 * DOES NOT SUPPORT removal of elements during iteration.
 */
public class SolrContentIterator extends SolrDocumentIterator
{
    private final ContentType m_contentType;

    public SolrContentIterator(ISolrConnection solrConnection, ContentType contentType, int siteId, int batchSize)  {
        super(solrConnection, siteId, batchSize);
        m_core = Core.CONTENT;
        m_contentType = contentType;
    }

    @Override
    protected SolrQuery buildContentQuery(int siteId, int maxItems) {
        return new SolrQuery("*:*")
                .addFilterQuery(ContentDocumentFields.CONTENT_TYPE.getName() + ":" + m_contentType.name().toLowerCase())
                .addFilterQuery(ContentDocumentFields.SITE_ID.getName() + ":" + siteId)
                .setSort(ContentDocumentFields.ID.getName(), SolrQuery.ORDER.asc)
                .addSort(ContentDocumentFields.UUID.getName(), SolrQuery.ORDER.asc)
                .setRows(maxItems);
    }
}
