package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IResource;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IPendingItemsTracker;

import java.util.Collection;
import java.util.List;

/**
 * Favorite management. Add, remove and delete calls also take an IPendingItemsTracker. Read
 * methods that declare PermissionDeniedException may refuse the caller.
 */
public interface IFavoritesService {
	
	// targetName stores the object name along with the favorite
	void addFavoriteByTypeAndId(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, IResource.Type type, int targetId, String targetName);

	/**
	 * Takes the target name as well, with the same shape as addFavoriteByTypeAndId.
	 */
	void removeFavoriteByTypeAndId(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, IResource.Type type, int targetId,
			String targetName);

	List<IFavorite> getFavorites(IAuthenticatedUser authenticatedUser,
			int sessionUserId, int userId, int maxResults)
			throws PermissionDeniedException;

	Collection<IFavorite> getFavoritesForIds(IAuthenticatedUser authenticatedUser,
			Collection<Integer> ids) throws PermissionDeniedException;

	/**
	 * Pages through favorite ids by offset and limit within the given sites. The workbook variant
	 * below has the same shape.
	 */
	List<Integer> getFavoriteIdsForViewIndexing(IAuthenticatedUser authenticatedUser,
			Collection<Integer> siteIds, int offset, int limit)
			throws PermissionDeniedException;

	List<Integer> getFavoriteIdsForWorkbookIndexing(IAuthenticatedUser authenticatedUser,
			Collection<Integer> siteIds, int offset, int limit)
			throws PermissionDeniedException;

	long getAllFavoritesCount(IAuthenticatedUser authenticatedUser) throws PermissionDeniedException;

	long getTotalFavoritesForWorkbook(IAuthenticatedUser authenticatedUser, int workbookId);

	long getTotalFavoritesForView(IAuthenticatedUser authenticatedUser, int viewId);

	void deleteByUser(IPendingItemsTracker pendingItemsTracker,
			IAuthenticatedUser authenticatedUser, Integer id);

	/**
	 * Two overloads exist: one is paged and filtered, the other lists all favorites for a user id.
	 */
	PageOfItems<IFavorite> getFavoritesForUser(IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, PagingParams pagingParams);

	List<IFavorite> getFavoritesForUser(IAuthenticatedUser authenticatedUser, Integer id);

	List<Integer> getExistingFavoriteIds(IAuthenticatedUser authenticatedUser,
			Collection<Integer> favoriteUserIds);

	int getFavoritesCount(IAuthenticatedUser authenticatedUser, int userId);
}
