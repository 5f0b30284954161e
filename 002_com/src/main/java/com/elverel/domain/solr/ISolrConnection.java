package com.elverel.domain.solr;

import com.elverel.solr.Core;

import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

public interface ISolrConnection {

    /**
     * Updates solr index on given document list and core.
     */
    void sendDocuments(Core core, Collection<SolrInputDocument> docs);

    /**
     * Unlike sendDocuments, the documents are committed as well, so callers need no separate
     * commit call.
     */
    void sendDocumentsAndCommit(Core core, Collection<SolrInputDocument> docs);

    /**
     * adds pending Solr updates to the index
     */
    void commit(Core core);

    QueryResponse query(Core populationCore, SolrQuery query);

    SolrDocumentList queryResults(Core core, SolrQuery solrQuery);

    Collection<SolrDocument> get(Core core, SolrQuery solrQuery);

    void delete(Core core, SolrQuery solrQuery);

    /**
     * The no-argument form checks the connection as a whole; the overload checks one named core.
     */
    boolean ping();

    /**
     * @return List of unavailable cores
     */
    List<String> getUnavailableCores();

    boolean ping(String core, int timeout);

    void recycle();
}
