/*
 * Declares operations that look up collections by numeric id or luid for an authenticated user,
 * report owner facets and counts, and feed search reindexing and content sync. Through the
 * interfaces it extends, it also acts as a content provider and a permission provider.
 */
package com.elverel.domain.collections;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IPage;

public interface ICollectionsService
		extends IContentPermissionProvider, IContentProvider {

	List<ICollection> getCollectionsByIds(IAuthenticatedUser user, List<Integer> collectionIds);

	List<ICollection> getCollectionsByIdsFromSource(IAuthenticatedUser iAuthenticatedUser, List<Integer> missingIds);

	List<ICollection> getCollectionsByLuids(IAuthenticatedUser user, List<String> templateLuids);
	
	List<Integer> getCollectionIdsByLuids(IAuthenticatedUser user, List<String> luids);

	PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, String searchTerm, String filterByName);

	/**
	 * Reindexing a whole site returns an int count, while the id-based variant below returns
	 * nothing.
	 */
	int reindexCollectionsOnSiteForContentExploration(int siteId);

	void reindexCollectionsByIdsForContentExploration(Set<Long> collectionIds);

	int getTotalCollectionsAcrossAllSites();

	/**
	 * Sync tokens are fetched one page at a time by page number.
	 */
	IPage<IOriginal> getSyncTokens(int pageNumber);

	int getSearchableCollectionVersion();

	List<Integer> getOwnersForCollections(List<Integer> destinationItemIdsIn);
	
	/**
	 * Pages through a site's collection ids from a starting id, at most maxResultsPerPage at a
	 * time, so large sites can be walked in chunks.
	 */
	List<Integer> findIdsBySitePaged(int siteId, int startId, int maxResultsPerPage);

	long getCountOfCollectionsAcrossSite(int site);
}
