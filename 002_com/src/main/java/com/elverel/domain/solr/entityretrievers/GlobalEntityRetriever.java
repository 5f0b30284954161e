/*
 * Retrieves pages of domain entities for a core not scoped to a site, delegating to the indexer
 * that the factory returns for database indexing of that core. That indexer must implement
 * IGlobalCoreIndexer, or the cast in retrieve throws ClassCastException.
 */
package com.elverel.domain.solr.entityretrievers;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IGlobalCoreIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.List;

public final class GlobalEntityRetriever<T extends ISearchServiceItem> extends EntityRetriever<T> {
    
    public GlobalEntityRetriever(DocumentIndexerFactory indexerFactory) {
        m_indexerFactory = indexerFactory;
    }

    @Override
    protected DocumentIndexerFactory getDocumentIndexerFactory() {
        return m_indexerFactory;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<T> retrieve(IAuthenticatedUser user, Core core, int idstart, int maxItems) {
        final IGlobalCoreIndexer indexer = (IGlobalCoreIndexer) m_indexerFactory.getIndexerForDbIndexing(core);
       
        // The unchecked cast assumes the indexer's entities are of type T; a mismatch surfaces
        // only when callers read the elements.
        return (List<T>) indexer.getDomainEntitiesPaged(user, idstart, maxItems);
    }


    protected final DocumentIndexerFactory m_indexerFactory;

}
