package com.elverel.domain.solr.site.core;

import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.core.ICoreIndexer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Indexer for a core whose documents each belong to one site, adding per-site indexing and paging
 * by site id on top of ICoreIndexer.
 */
public interface ISiteCoreIndexer<T extends ISiteSearchServiceItem> extends ICoreIndexer<T>
{

    /**
     * Indexes all the documents for the given core for the given site.
     */
    Exception indexDocumentsOnSite(IAuthenticatedUser authenticatedUser, int idSite, SearchProgressAdder progressAdder);

    /**
     * Returns whether indexing of the given site can be skipped.
     */
    boolean canSkipIndexing(IAuthenticatedUser authenticatedUser, int siteId);

    /**
     * Retrieves a page of items for a specific site starting at startId and fetching no more than maxItems records.
     */
    List<T> getDomainEntitiesPaged(IAuthenticatedUser authenticatedUser, int idSite, int startId, int maxItems);
}
