/*
 * Contract for stepping through Solr documents one at a time, returning each with its integer id
 * and counting how many have been iterated; SolrDocWithId is a plain holder for that pair.
 */
package com.elverel.domain.solr;

import org.apache.solr.common.SolrDocument;

public interface ISolrIterator {
    /**
     * @return The next SolrDocument and its ID
     */
    SolrDocWithId next();

    int getTotalItemsIterated();

    class SolrDocWithId {
        private SolrDocument m_solrDoc;
        private Integer m_id;

        public SolrDocWithId(Integer id, SolrDocument solrDoc) {
            m_solrDoc = solrDoc;
            m_id = id;
        }

        public SolrDocument getSolrDoc() {
            return m_solrDoc;
        }

        public Integer getId() {
            return m_id;
        }
    }
}
