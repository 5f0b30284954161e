/*
 * Exposes one Solr site search hit as an ISiteSearchResult, reading id, name and URL namespace
 * from the wrapped document on each call through the same SiteDocumentFields entries the Site
 * wrapper uses.
 */
package com.elverel.domain.solr.site;

import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.solr.site.schema.SiteDocumentFields;

import org.apache.solr.common.SolrDocument;

/**
 * Wrapper for the result of a Solr search on 'Site'
 *
 */
public class SiteSearchResult implements ISiteSearchResult {
    private final SolrDocument m_document;

    public SiteSearchResult(SolrDocument document) {
        m_document = document;
    }

    /**
     * intValue narrows the stored number exactly as in Site.
     */
    public int getId() { return SiteDocumentFields.ID.getFieldValueFromDocument(m_document).intValue(); }

    public String getName() {
        return SiteDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    public String getUrlNamespace() { return SiteDocumentFields.URL_NAMESPACE.getFieldValueFromDocument(m_document); }
}
