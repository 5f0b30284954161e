package com.elverel.domain.solr.entityretrievers;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.List;

/**
 * Retrieves a list of entities given their start id.
 * @param <T> the entity we wish to retrieve
 */
public abstract class EntityRetriever<T extends ISearchServiceItem> {
    
    /**
     * Subclasses supply the factory used to pick the indexer for a core.
     */
    protected abstract DocumentIndexerFactory getDocumentIndexerFactory();
    
    /**
     * Retrieves a list of entities starting from idstart.
     * @param idstart - the id to start retrieving values from
     * @param maxItems - the maximum amount of items in the db to retrieve
     */
    public abstract List<T> retrieve(IAuthenticatedUser user, Core core, int idstart, int maxItems);
    
    
    /**
     * Get a list of entities that exist in a given list of ids in the db
     * @param user - the user
     * @param core - the core for which these entities will reside
     * @param dbIds - the ids of the entities in the database
     * @return a list of id's that exist in the database
     */
    public List<Integer> getExistingIds(final IAuthenticatedUser user,final Core core, final List<Integer> dbIds) {
        // An empty list is returned as is, without asking the indexer.
        if (dbIds.isEmpty()) return dbIds;

        // The indexer is picked per core, so existence is checked only against the entities of
        // that core.
        final DocumentIndexer<?> indexer = getDocumentIndexerFactory().getIndexerForDbIndexing(core);
        return indexer.getExistingIds(user, dbIds);             
    }

}
