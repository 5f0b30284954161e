package com.elverel.solr.clientauth;

import com.google.common.base.Strings;

import org.apache.solr.client.solrj.SolrRequest;

/**
 * Puts the client's basic authentication credentials on a request that has none.
 */
final class SolrRequestCredentials {

    private SolrRequestCredentials() {
    }

    static void apply(SolrRequest<?> request, String username, String password) {
        if (!Strings.isNullOrEmpty(username) && request.getBasicAuthUser() == null) {
            request.setBasicAuthCredentials(username, password);
        }
    }
}
