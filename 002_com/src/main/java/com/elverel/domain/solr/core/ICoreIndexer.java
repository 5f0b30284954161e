package com.elverel.domain.solr.core;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.List;

/**
 * Interface for indexers. Indexers are responsible for adding/updating {@link ISearchServiceItem items of T} into corresponding SolrCores
 *
 * @param <T> The Domain entity type being indexed into its own Solr core.
 */
public interface ICoreIndexer<T extends ISearchServiceItem> {

    /**
     * @return Get the Solr core managed by this indexer.
     */
    Core getCore();

    /**
     * Gets the number of entities of type T that exist in the database.
     *
     * @param user The user requesting how many items are getting indexed.
     * @return The number of items.
     */
    int getTotalItemsCount(IAuthenticatedUser user);

    /**
     * Whether this indexer can be used when using db thread manager to index a core.
     *
     * @return Whether this indexer can be used when using db thread manager to index a core.
     */
    boolean useForDbIndexing();

    /**
     * Get ids of existing items from a given set. The usage depends on the nature of the entity.
     */
    List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids);
}
