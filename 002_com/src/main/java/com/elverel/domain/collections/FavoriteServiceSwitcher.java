package com.elverel.domain.collections;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.FavoriteOrdering;
import com.elverel.domain.user.FavoriteSearchableContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.service.FavoritesService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * A service which switches between the new collections based implementatons and the old implementations of the IFavoritesService
 **/
@Service
@Primary
@ConditionalOnAppConfiguration(key = "features.DeployCollections")
public class FavoriteServiceSwitcher implements IFavoritesService {

  /**
   * Both implementations are held, and the choice between them is made again on every call. A site
   * whose features change can therefore be read from or written to a different store on its next
   * call.
   */
  private final CollectionsFavoritesService m_collectionsFavoritesService;
  private final FavoritesService m_favoritesService;
  private final IAppConfig m_appConfig;
  private final IFeatureActivationService m_featureActivationService;

  @Autowired
  public FavoriteServiceSwitcher(final CollectionsFavoritesService collectionsFavoritesService,
                          final FavoritesService favoritesService,
                          final IAppConfig appConfig,
                          final IFeatureActivationService featureActivationService) {
    m_collectionsFavoritesService = collectionsFavoritesService;
    m_favoritesService = favoritesService;
    m_appConfig = appConfig;
    m_featureActivationService = featureActivationService;
  }


  @Override
  public void addFavoriteByTypeAndId(final IAuthenticatedUser authenticatedUser, final ContentType contentType,
                                     final int contentId, final String contentName, final String contentLuid) {

    // The implementation is chosen by the acting user's site id, so that user must belong to a
    // positive site id.
    if (isCollectionsFavoritesFeatureEnabled(authenticatedUser.getSiteId())) {
      m_collectionsFavoritesService.addFavoriteByTypeAndId(authenticatedUser, contentType, contentId, contentName, contentLuid);
    } else {
      m_favoritesService.addFavoriteByTypeAndId(authenticatedUser, contentType, contentId, contentName, contentLuid);
    }
  }

  /**
   * Add a new favorite for supplied user
   *
   * @param authenticatedUser identifies the user actually performing the addition (which may be
   *                          different from the target user, if an admin user is adding a favorite on
   *                          another user's behalf). May not be {@code null}.
   * @param targetUserId      id of the user requiring the new favorite
   * @param targetSiteId      id of the site containing the user
   * @param content           the content to be favorited
   * @param label             the favorite can be generated with a label if needed
   */
  @Override
  public void addFavoriteForUser(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId,
                                 IContentItem content, String label) {
    // The implementation is chosen by the target site, not the acting user's site. An admin acting
    // on another user's behalf therefore reaches the implementation active on that user's site.
    if (isCollectionsFavoritesFeatureEnabled(targetSiteId)) {
      m_collectionsFavoritesService.addFavoriteForUser(authenticatedUser, targetUserId, targetSiteId, content, label);
    } else {
      m_favoritesService.addFavoriteForUser(authenticatedUser, targetUserId, targetSiteId, content, label);
    }
  }

  /**
   * Remove a user's favorite
   *
   * @param authenticatedUser identifies the user actually performing the removal (which may be
   *                          different from the target user, if an admin user is removing a favorite on
   *                          another user's behalf). May not be {@code null}.
   * @param targetUserId      id of the user whose favorite is removed
   * @param targetSiteId      id of the site containing the user
   * @param contentType       the type of the favorited content
   * @param favoriteContentId the id of the favorited content
   */
  @Override
  public void removeFavoriteFromUser(final IAuthenticatedUser authenticatedUser, final int targetUserId, final int targetSiteId,
                                     final ContentType contentType, final int favoriteContentId) {
    // The target site decides the implementation, matching addFavoriteForUser, so an add and a
    // later remove for the same target site reach the same store.
    if (isCollectionsFavoritesFeatureEnabled(targetSiteId)) {
      m_collectionsFavoritesService
          .removeFavoriteFromUser(authenticatedUser, targetUserId, targetSiteId, contentType, favoriteContentId);
    } else {
      m_favoritesService.removeFavoriteFromUser(authenticatedUser, targetUserId, targetSiteId, contentType, favoriteContentId);
    }
  }

  /**
   * Get a list of all of the favorites associated with the supplied user
   *
   * @param siteId             the siteId on which to get respective objects and names
   * @return a list of favorites
   */
  @Override
  public List<IFavorite> getFavorites(final IAuthenticatedUser serviceProcessUser, final int siteId, final int startIndex,
                                      final int maxItems)
      throws PermissionDeniedException {
    // The siteId argument decides the implementation, not serviceProcessUser's own site id.
    if (isCollectionsFavoritesFeatureEnabled(siteId)) {
      return m_collectionsFavoritesService.getFavorites(serviceProcessUser, siteId, startIndex, maxItems);
    } else {
      return m_favoritesService.getFavorites(serviceProcessUser, siteId, startIndex, maxItems);
    }
  }

  /**
   * A narrow getter which filters using a UserID and a very strict Content Type
   *
   * @param authenticatedUser user actually executing the action
   * @param targetUserId      id of the user whose favorites are searched
   * @param targetSiteId      id of the site containing the user
   * @param contentType       content type to be searched by
   * @return a List of IFavorites
   */
  @Override
  public List<IFavorite> getFavoritesByUserContentTypeAndName(final IAuthenticatedUser authenticatedUser, final int targetUserId,
                                                              final int targetSiteId, final ContentType contentType, final String usedObjectName) {
    // The implementation is chosen by the caller's own site id, not by targetSiteId. When the two
    // differ, the call goes to the implementation active on the caller's site.
    if (isCollectionsFavoritesFeatureEnabled(authenticatedUser.getSiteId())) {
      return m_collectionsFavoritesService
          .getFavoritesByUserContentTypeAndName(authenticatedUser, targetUserId, targetSiteId, contentType, usedObjectName);
    } else {
      return m_favoritesService.getFavoritesByUserContentTypeAndName(authenticatedUser, targetUserId, targetSiteId, contentType,
                                                                     usedObjectName);
    }
  }

  /**
   * Gets the Ids of the targets' corresponding to the favorites of a given user
   *
   * @param authenticatedUser for which the query is being run
   * @param contentType content type for which to retrieve the ids. (For example, if the content type is a 'Workbook type, we will retrieve the workbook ids)
   * @return Set of Integers which represents the target ids which this user has favorites for.
   */
  @Override
  public Set<Integer> getTargetIdsByUserAndType(final IAuthenticatedUser authenticatedUser, final ContentType contentType) {
    // The caller's site decides the implementation. A call without a positive site id fails before
    // either service is reached.
    if (isCollectionsFavoritesFeatureEnabled(authenticatedUser.getSiteId())) {
      return m_collectionsFavoritesService.getTargetIdsByUserAndType(authenticatedUser, contentType);
    } else {
      return m_favoritesService.getTargetIdsByUserAndType(authenticatedUser, contentType);
    }
  }

  /**
   * This routes the same way as the single-type overload, so both overloads read from the same
   * store for a given caller.
   */
  @Override
  public Map<ContentType, Set<Integer>> getTargetIdsByUserAndType(final IAuthenticatedUser authenticatedUser,
                                                                  final List<ContentType> contentTypes) {
    if (isCollectionsFavoritesFeatureEnabled(authenticatedUser.getSiteId())) {
      return m_collectionsFavoritesService.getTargetIdsByUserAndType(authenticatedUser, contentTypes);
    } else {
      return m_favoritesService.getTargetIdsByUserAndType(authenticatedUser, contentTypes);
    }
  }

  @Override
  public Map<Integer, Long> getTargetIdsAndFavoriteCountBySiteAndType(final IAuthenticatedUser authenticatedUser,
                                                                      final int siteId,
                                                                      final ContentType contentType,
                                                                      final int maxResults)
      throws PermissionDeniedException {
    // The siteId argument decides the implementation, and a non-positive value throws before
    // maxResults is passed on.
    if (isCollectionsFavoritesFeatureEnabled(siteId)) {
      return m_collectionsFavoritesService.getTargetIdsAndFavoriteCountBySiteAndType(authenticatedUser, siteId, contentType, maxResults);
    } else {
      return m_favoritesService.getTargetIdsAndFavoriteCountBySiteAndType(authenticatedUser, siteId, contentType, maxResults);
    }
  }

  /**
   * Retrieve the view ids that the given user has a favorite for.
   *
   * @param authenticatedUser     user actually executing the action
   * @param viewIdsFilter         Optional set of view ids to filter the favorites by.
   * @param pagedRequestInfo PagedRequestInfo request information to paginate the results.
   */
  @Override
  public PagedResponse<Integer, Integer> getTargetViewIdsByUser(final IAuthenticatedUser authenticatedUser,
                                                                final Optional<Collection<Integer>> viewIdsFilter,
                                                                final PagedRequestInfo<Integer> pagedRequestInfo) {
    // The caller's site decides the implementation, whatever is in viewIdsFilter or
    // pagedRequestInfo.
    if (isCollectionsFavoritesFeatureEnabled(authenticatedUser.getSiteId())) {
      return m_collectionsFavoritesService.getTargetViewIdsByUser(authenticatedUser, viewIdsFilter, pagedRequestInfo);
    } else {
      return m_favoritesService.getTargetViewIdsByUser(authenticatedUser, viewIdsFilter, pagedRequestInfo);
    }
  }

  /**
   * Get all favorites for the given ids and user
   */
  @Override
  public Collection<IFavorite> getFavoritesForIds(final IAuthenticatedUser user, final Collection<Integer> favoriteIds)
      throws PermissionDeniedException {
    // This is always answered by the legacy service, with no flag or site id check, even for sites
    // that use collections favorites.
    return m_favoritesService.getFavoritesForIds(user, favoriteIds);
  }

  @Override
  public List<Integer> getFavoriteIdsForContentIndexing(final IAuthenticatedUser user,
                                                        final Collection<Integer> contentIds,
                                                        final int startId,
                                                        final int maxItems,
                                                        final ContentType contentType)
      throws PermissionDeniedException {
    // Content indexing always reads favorite ids from the legacy service, whichever implementation
    // the user's site is switched to.
    return m_favoritesService.getFavoriteIdsForContentIndexing(user, contentIds, startId, maxItems, contentType);
  }

  /**
   *
   * @param authenticatedUser user actually executing the action
   * @param targetUserId      id of the user whose favorite is looked up
   * @param targetSiteId      id of the site containing the user
   * @param contentType       content type to be searched by
   * @param contentId         the id of the target object for the favorite
   * @return The IFavorite which matches every single one of these criteria.
   */
  @Override
  public IFavorite getFavoriteByUserContentIdAndType(final IAuthenticatedUser authenticatedUser, final int targetUserId,
                                                     final int targetSiteId, final ContentType contentType,
                                                     final int contentId) {
    // The target site decides the implementation, consistent with addFavoriteForUser and
    // removeFavoriteFromUser.
    if (isCollectionsFavoritesFeatureEnabled(targetSiteId)) {
      return m_collectionsFavoritesService.getFavoriteByUserContentIdAndType(authenticatedUser, targetUserId, targetSiteId, contentType, contentId);
    } else {
      return m_favoritesService.getFavoriteByUserContentIdAndType(authenticatedUser, targetUserId, targetSiteId, contentType, contentId);
    }
  }

  @Override
  public int getAllFavoritesCount(final IAuthenticatedUser user) throws PermissionDeniedException {
      // This is always answered by the collections service, whatever the site or flags, and it
      // skips the site id check.
      return m_collectionsFavoritesService.getAllFavoritesCount(user);
  }

  @Override
  public Map<Integer, Long> getTotalFavoritesForContentMap(final IAuthenticatedUser user, final Collection<Integer> contentIds,
                                                           final ContentType type) {
    // The user's site decides the implementation, so counts for contentIds come only from that
    // site's active store.
    if (isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
      return m_collectionsFavoritesService.getTotalFavoritesForContentMap(user, contentIds, type);
    } else {
      return m_favoritesService.getTotalFavoritesForContentMap(user, contentIds, type);
    }
  }

  @Override
  public void deleteByUser(final IAuthenticatedUser serviceProcessUser, final Integer userLuidId) {
    // Deletion always goes to the legacy service only, with no flag or site id check.
    m_favoritesService.deleteByUser(serviceProcessUser, userLuidId);

  }

    @Override
    public PageOfItems<FavoriteSearchableContent> getFavoritesForSelfThroughContentSearchService(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // The user's site decides the implementation for this self-only search.
        if (isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
            return m_collectionsFavoritesService.getFavoritesForSelfThroughContentSearchService(user, filterParams, sortOrderClauses, pagingParams);
        } else {
            return m_favoritesService.getFavoritesForSelfThroughContentSearchService(user, filterParams, sortOrderClauses, pagingParams);
        }
    }

  @Override
  public PageOfItems<IFavorite> getFavoritesForSelfThroughSearchService(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
      // The user's site decides the implementation for this self-only search.
      if (isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
        return m_collectionsFavoritesService.getFavoritesForSelfThroughSearchService(user, filterParams, sortOrderClauses, pagingParams);
      } else {
        return m_favoritesService.getFavoritesForSelfThroughSearchService(user, filterParams, sortOrderClauses, pagingParams);
      }
  }

  @Override
  public PageOfItems<IFavorite> getFavoritesForUserThroughSearchService(IAuthenticatedUser authenticatedUser, int targetUserId,
                                                                        int targetSiteId, FilterParams filterParams,
                                                                        List<SortOrderClause> sortOrderClauses,
                                                                        PagingParams pagingParams) {
    // The target site decides the implementation, unlike the self-only search variants, which use
    // the caller's site.
    if (isCollectionsFavoritesFeatureEnabled(targetSiteId)) {
      return m_collectionsFavoritesService.getFavoritesForUserThroughSearchService(authenticatedUser, targetUserId, targetSiteId,
                                                                                   filterParams, sortOrderClauses, pagingParams);
    } else {
      return m_favoritesService.getFavoritesForUserThroughSearchService(authenticatedUser, targetUserId, targetSiteId,
                                                                        filterParams, sortOrderClauses, pagingParams);
    }
  }

  @Override
  public List<IFavorite> getFavoritesForUser(final IAuthenticatedUser serviceProcessUserWithSiteId, final Integer targetUserId) {
    // The implementation is chosen by the site of the service user passed in, so that user must
    // carry the site id of targetUserId.
    if (isCollectionsFavoritesFeatureEnabled(serviceProcessUserWithSiteId.getSiteId())) {
      return m_collectionsFavoritesService.getFavoritesForUser(serviceProcessUserWithSiteId, targetUserId);
    }else {
      return m_favoritesService.getFavoritesForUser(serviceProcessUserWithSiteId, targetUserId);
    }
  }

  @Override
  public List<Integer> getExistingFavoriteIds(final IAuthenticatedUser user, final Collection<Integer> favoriteIds) {
    // Existence is always checked against the legacy service, with no flag or site id check.
    return m_favoritesService.getExistingFavoriteIds(user, favoriteIds);
  }

  @Override
  public int getFavoritesCount(final IAuthenticatedUser user, final int siteId){
    // The siteId argument decides the implementation and is also passed through unchanged.
    if (isCollectionsFavoritesFeatureEnabled(siteId)) {
      return m_collectionsFavoritesService.getFavoritesCount(user, siteId);
    } else {
      return m_favoritesService.getFavoritesCount(user, siteId);
    }

  }

  @Override
  public void orderFavorites(final IAuthenticatedUser authenticatedUser, final int targetUserId, final int targetSiteId, final List<FavoriteOrdering> favoriteOrderingList) {
    // The target site decides the implementation, so ordering applies to the same store that
    // addFavoriteForUser writes for that site.
    if (isCollectionsFavoritesFeatureEnabled(targetSiteId)) {
      m_collectionsFavoritesService.orderFavorites(authenticatedUser, targetUserId, targetSiteId, favoriteOrderingList);
    } else {
      m_favoritesService.orderFavorites(authenticatedUser, targetUserId, targetSiteId, favoriteOrderingList);
    }
  }

  @Override
  public void setNameByTypeAndUseableId(final IAuthenticatedUser user, final ContentType type, final int useableId, final String newName) {
    // The user's site decides the implementation, so a rename only reaches favorites held in that
    // site's active store.
    if (isCollectionsFavoritesFeatureEnabled(user.getSiteId())) {
      m_collectionsFavoritesService.setNameByTypeAndUseableId(user, type, useableId, newName);
    } else {
      m_favoritesService.setNameByTypeAndUseableId(user, type, useableId, newName);
    }
  }

  /**
   * Collections favorites are used only when collections are deployed and both collection features are active for the site.
   */
  private boolean isCollectionsFavoritesFeatureEnabled(final int siteId) {
    // Checked before any feature flag, so every switched call with a non-positive site id throws
    // IllegalArgumentException, even when DeployCollections is off. For example, a user whose
    // getSiteId() returns 0 cannot add a favorite through this class.
    if (siteId <= 0) {
      throw new IllegalArgumentException("siteId should not be <= 0 when checking for using collections favorites. It was " + siteId);
    }

    // The app config flag is read first, so when it is off the activation service is never queried
    // for either site feature. All three conditions must hold; if any one is false, the call goes
    // to the legacy FavoritesService.
    return FeatureFlags.isFeatureFlagSet(m_appConfig, "DeployCollections") &&
           m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId) &&
           m_featureActivationService.isFeatureActive("UseCollectionsFavorites", siteId);
  }
}
