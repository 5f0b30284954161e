/*
 * Contract for reading and changing users' favorites. Every default method here throws
 * UnsupportedOperationException unless an implementation overrides it. The abstract methods work
 * with ContentType, site ids and search-service paging. Lookups return favorites, favorite ids for
 * indexing, per-target counts, or maps keyed by id.
 */
package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IResource;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IPendingItemsTracker;

import java.util.Collection;
import java.util.List;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface IFavoritesService {
	
	// targetName stores the object name along with the favorite
	default void addFavoriteByTypeAndId(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, IResource.Type type, int targetId, String targetName) {
	  // Every call throws unless the implementation overrides this. The abstract overload further
	  // down, which takes a ContentType and a luid instead of a tracker and IResource.Type, is the
	  // one every implementation must provide.
	  throw new UnsupportedOperationException("addFavoriteByTypeAndId is not available in this version");
	}

	default void removeFavoriteByTypeAndId(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, IResource.Type type, int targetId,
			String targetName) {
	  // This method has no abstract counterpart; the abstract removeFavoriteFromUser removes by
	  // target user, site, type and id.
	  throw new UnsupportedOperationException("removeFavoriteByTypeAndId is not available in this version");
	}

	List<IFavorite> getFavorites(IAuthenticatedUser authenticatedUser,
			int sessionUserId, int userId, int maxResults)
			throws PermissionDeniedException;

	Collection<IFavorite> getFavoritesForIds(IAuthenticatedUser authenticatedUser,
			Collection<Integer> ids) throws PermissionDeniedException;

	/**
	 * Offset and limit page through favorite ids for the given sites. The abstract
	 * getFavoriteIdsForContentIndexing takes a ContentType rather than being split into view and
	 * workbook variants.
	 */
	default List<Integer> getFavoriteIdsForViewIndexing(IAuthenticatedUser authenticatedUser,
			Collection<Integer> siteIds, int offset, int limit)
			throws PermissionDeniedException {
	  throw new UnsupportedOperationException("getFavoriteIdsForViewIndexing is not available in this version");
	}

	default List<Integer> getFavoriteIdsForWorkbookIndexing(IAuthenticatedUser authenticatedUser,
			Collection<Integer> siteIds, int offset, int limit)
			throws PermissionDeniedException {
	  throw new UnsupportedOperationException("getFavoriteIdsForWorkbookIndexing is not available in this version");
	}

	int getAllFavoritesCount(IAuthenticatedUser authenticatedUser) throws PermissionDeniedException;

	default long getTotalFavoritesForWorkbook(IAuthenticatedUser authenticatedUser, int workbookId) {
	  // The abstract getTotalFavoritesForContentMap returns Long counts keyed by Integer for a
	  // collection of content ids of one ContentType.
	  throw new UnsupportedOperationException("getTotalFavoritesForWorkbook is not available in this version");
	}

	default long getTotalFavoritesForView(IAuthenticatedUser authenticatedUser, int viewId) {
	  throw new UnsupportedOperationException("getTotalFavoritesForView is not available in this version");
	}

	default void deleteByUser(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, Integer id) {
	  // This overload takes a pending-items tracker and throws by default. The abstract
	  // deleteByUser further down takes no tracker and is the one implementations must supply.
	  throw new UnsupportedOperationException("deleteByUser is not available in this version");
	}

	default PageOfItems<IFavorite> getFavoritesForUser(IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, PagingParams pagingParams) {
	  // The abstract overload taking an Integer id returns a plain list without filtering or
	  // paging.
	  throw new UnsupportedOperationException("getFavoritesForUser is not available in this version");
	}

	List<IFavorite> getFavoritesForUser(IAuthenticatedUser authenticatedUser, Integer id);

	List<Integer> getExistingFavoriteIds(IAuthenticatedUser authenticatedUser,
			Collection<Integer> favoriteUserIds);

	int getFavoritesCount(IAuthenticatedUser authenticatedUser, int userId);

  IFavorite getFavoriteByUserContentIdAndType(IAuthenticatedUser authenticatedUser, int targetId, int siteId, ContentType type, int contentId);

  List<IFavorite> getFavoritesByUserContentTypeAndName(IAuthenticatedUser authenticatedUser, int targetUserId, int siteId, ContentType contentType, String name);

  List<Integer> getFavoriteIdsForContentIndexing(IAuthenticatedUser user, Collection<Integer> contentIds, int startIndex, int maxPageSize, ContentType contentType) throws PermissionDeniedException;

  /**
   * There are two getTargetIdsByUserAndType overloads: this one groups ids by each requested
   * ContentType, and the one further down returns a single set for one type.
   */
  Map<ContentType, Set<Integer>> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser, List<ContentType> contentTypes);

  Map<Integer, Long> getTargetIdsAndFavoriteCountBySiteAndType(IAuthenticatedUser user, int siteId, ContentType contentType, int itemCount) throws PermissionDeniedException;

  Map<Integer, Long> getTotalFavoritesForContentMap(IAuthenticatedUser user, Collection<Integer> contentIds, ContentType contentType);

  /**
   * Three search-service lookups follow: favorites for the caller as searchable content, favorites
   * for the caller, and favorites for another user and site. Only the last declares
   * PermissionDeniedException.
   */
  PageOfItems<FavoriteSearchableContent> getFavoritesForSelfThroughContentSearchService(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  PageOfItems<IFavorite> getFavoritesForSelfThroughSearchService(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

  PageOfItems<IFavorite> getFavoritesForUserThroughSearchService(IAuthenticatedUser user, int targetUserId, int targetSiteId, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) throws PermissionDeniedException;

  /**
   * viewIds is optional, and paging goes through PagedRequestInfo keyed by Integer.
   */
  PagedResponse<Integer, Integer> getTargetViewIdsByUser(IAuthenticatedUser authenticatedUser, Optional<Collection<Integer>> viewIds, PagedRequestInfo<Integer> pageInfo);

  Set<Integer> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser, ContentType contentType);

  void addFavoriteByTypeAndId(IAuthenticatedUser authenticatedUser, ContentType type, int targetId, String name, String luid);

  void addFavoriteForUser(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId, IContentItem item, String name);

  void deleteByUser(IAuthenticatedUser serviceProcessUser, Integer userId);

  /**
   * New orders come as FavoriteOrdering entries for one target user and site.
   */
  void orderFavorites(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId, List<com.elverel.domain.user.FavoriteOrdering> favoriteOrderings);

  void removeFavoriteFromUser(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId, ContentType type, int targetId);

  void setNameByTypeAndUseableId(IAuthenticatedUser user, ContentType type, int targetId, String name);
}
