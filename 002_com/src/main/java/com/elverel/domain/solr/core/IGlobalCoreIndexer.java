package com.elverel.domain.solr.core;

import com.elverel.domain.search.IGlobalSearchServiceItem;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * An indexer of global entity types.
 *
 * @param <T> The Domain entity type being indexed into its own Solr core.
 */
public interface IGlobalCoreIndexer<T extends IGlobalSearchServiceItem> extends ICoreIndexer<T> {

    /**
     * Indexes all documents in the corresponding core.
     *
     * @param processUser   The user making the request.
     * @param progressAdder Used to update progress (Can be null if progress should not be updated).
     * @return The exception that happened during indexing (or null if there was none).
     */
    Exception indexGlobalDocuments(IAuthenticatedUser processUser, SearchProgressAdder progressAdder);

    /**
     * Gets the domain entities to index.
     *
     * @param user          The user making the request.
     * @param pageSize      Maximum size of a page of items to fetch.
     * @param lastItemIndex The position of the last item of the last fetched page.
     * @return The list of entities fetched with the current call.
     */
    List<T> getDomainEntitiesPaged(IAuthenticatedUser user, int pageSize, int lastItemIndex);
}
