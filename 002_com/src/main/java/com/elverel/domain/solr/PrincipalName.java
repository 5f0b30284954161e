package com.elverel.domain.solr;

import com.elverel.domain.solr.user.PrincipalSearchResult;

import org.apache.solr.common.SolrDocument;

/**
 * A principal name read from a principal document; the search service's name for
 * {@link PrincipalSearchResult}.
 */
public class PrincipalName extends PrincipalSearchResult {
    public PrincipalName(final SolrDocument document) {
        super(document);
    }
}
