/*
 * Retrieves pages of domain entities for one site, fixed at construction, by passing the site id
 * with the start id and page size to the site-core indexer that the factory returns for the given
 * core. That indexer must implement ISiteCoreIndexer, or the cast in retrieve throws
 * ClassCastException.
 */
package com.elverel.domain.solr.entityretrievers;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.List;

public final class SiteEntityRetriever<T extends ISearchServiceItem> extends EntityRetriever<T> {
    
    public SiteEntityRetriever(int siteId, DocumentIndexerFactory indexerFactory) {
        m_siteId = siteId;
        m_indexerFactory = indexerFactory;
    }

    @Override
    protected DocumentIndexerFactory getDocumentIndexerFactory() {
        return m_indexerFactory;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<T> retrieve(IAuthenticatedUser user, Core core, int idstart, int maxItems) {
        final ISiteCoreIndexer indexer = (ISiteCoreIndexer) m_indexerFactory.getIndexerForDbIndexing(core);
       
        return (List<T>) indexer.getDomainEntitiesPaged(user, m_siteId, idstart, maxItems);
    }


    /**
     * Every retrieve call on this instance is limited to this site, so a different site needs a
     * new retriever.
     */
    private final int m_siteId;
    private final DocumentIndexerFactory m_indexerFactory;

}
