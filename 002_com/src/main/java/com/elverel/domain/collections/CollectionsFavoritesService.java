/*
 * Serves user favorites by delegating to the collections service client and adapting its results
 * to the domain favorites interface. Each read method checks the caller's role, builds a
 * collections client scoped by site and user (null where none is given), and blocks on the
 * returned future with get(). Each result is wrapped in Favorite. Failures inside the try blocks
 * are logged, and the method then returns an empty or zero default instead of throwing. The
 * search-backed methods fetch a page of favorites from the collections service and turn datasource
 * target ids into unified data connection ids. They then query content exploration for those ids,
 * reorder the hits to follow the favorites order when the collections service did the sorting, and
 * pair each hit back to its favorite. Add and remove operations schedule a search index update for
 * the target after the collections call succeeds.
 */
package com.elverel.domain.collections;

import com.google.common.base.Enums;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.collections.client.CollectionsClient;
import com.vallalor.collections.client.ContentSort;
import com.vallalor.collections.client.FavoritesFilters;
import com.vallalor.collections.client.Paging;
import com.vallalor.collections.client.data.FavoriteOrdering;
import com.vallalor.collections.client.data.Page;
import com.vallalor.collections.client.data.UseableType;
import com.vallalor.contentexploration.client.data.ContentCollectionPage;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.contentexploration.client.exception.ClientError;
import com.vallalor.contentexploration.client.exception.ContentExplorationResponseException;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.vallalor.voltron.types.registration.ReflectionContentRegistrationFactory;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.FavoriteSearchableContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.search.ContentExplorationQuery;
import com.elverel.search.IContentExplorationReader;
import com.elverel.search.SearchableContentId;
import com.elverel.search.VizportalQuery;
import com.elverel.search.mapper.MapperUtil;
import com.elverel.search.solrcompat.FilterParamsSanitizer;
import com.elverel.search.solrcompat.SortOrderSanitizer;
import com.elverel.search.solrcompat.VizportalPageTruncator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring service only under the features.DeployCollections configuration
 * condition. Permission and visibility checks sit outside the try blocks, so
 * PermissionDeniedException and user visibility failures reach the caller. Errors raised inside a
 * try block, including the ForbiddenOperationException from an unsupported content type, are
 * caught and logged.
 */
@Service
@ConditionalOnAppConfiguration(
  key = "features.DeployCollections")
public class CollectionsFavoritesService implements IFavoritesService {

  private static final Logger LOGGER = LoggerFactory.getLogger(CollectionsFavoritesService.class);

  /**
   * Configuration key for the largest page size. getTargetViewIdsByUser uses it as the default and
   * cap, and convertToCollectionsPagingParams uses it as the clamp for collections paging.
   */
  private static final String VIZPORTAL_MAX_PAGE_SIZE = "vizportal.max_page_size";
  private final CollectionsClientFactory m_collectionsClientFactory;
  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;
  private final IUserService m_userService;
  private final ISiteService m_siteService;
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final IDataConnectionService m_dataConnectionService;
  private final  IFeatureActivationService m_featureActivationService;
  private final IContentRegistration m_contentRegistration;
  private final IContentExplorationReader m_contentExplorationReader;
  private final VizportalPageTruncator m_vizportalPageTruncator;

  @Autowired
  public CollectionsFavoritesService(
      CollectionsClientFactory collectionsClientFactory,
      IAppConfig appConfig,
      IAuthorizationService authorizationService,
      IUserService userService,
      IPendingItemsTrackerFactory trackerFactory,
      ISiteService siteService,
      IDataConnectionService dataConnectionService,
      IFeatureActivationService featureActivationService,
      IContentExplorationReader contentExplorationReader,
      VizportalPageTruncator vizportalPageTruncator) {
    m_collectionsClientFactory = collectionsClientFactory;
    m_appConfig = appConfig;
     m_authorizationService = authorizationService;
    m_userService = userService;
    m_siteService = siteService;
    m_trackerFactory = trackerFactory;
    m_dataConnectionService = dataConnectionService;
    m_featureActivationService = featureActivationService;
    // This registration is built from the "com.vallalor.voltron.types" package. It is what turns
    // content search hits into ISearchableContent objects.
    m_contentRegistration = ReflectionContentRegistrationFactory
        .create("com.vallalor.voltron.types");
    m_contentExplorationReader = contentExplorationReader;
    m_vizportalPageTruncator = vizportalPageTruncator;
  }

  /**
   * Only system admins, service process users and site admins pass the role check. The content
   * type conversion happens inside the try block, so an unsupported type is logged and yields an
   * empty map like any client failure. itemCount is passed to the client unchanged.
   */
  @Override
  public Map<Integer, Long> getTargetIdsAndFavoriteCountBySiteAndType(IAuthenticatedUser user, int siteId,
      ContentType contentType, int itemCount) throws PermissionDeniedException {
    if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "the calling user must be a system admin, service process user, or site admin");
    }
    try {
      UseableType useableType = getUseableTypeFromContentType(contentType);

      Map<Integer, Long> ids = m_collectionsClientFactory
          .buildCollectionsClientForFavorites(siteId, null)
          .getFavoritesCountByTypeAndSite(useableType, itemCount)
          .get();
      return ids;
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavoritesCountByTypeAndSite", e);
    }
    return Maps.newHashMap();
  }

  /**
   * Only the service process user may call this. When the collections call fails, the fallback map
   * still holds one entry per requested id, each with zero. For example, ids [3, 8] give {3=0,
   * 8=0}, and duplicate ids collapse into one key.
   */
  @Override
  public Map<Integer, Long> getTotalFavoritesForContentMap(
      IAuthenticatedUser user,
      Collection<Integer> contentIds,
      ContentType contentType) {
    if (!user.isServiceProcessUser()) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only the Service Process User is allowed to access this data.");
    }

    try {
      UseableType useableType = getUseableTypeFromContentType(contentType);
      // The client takes a List, so the incoming collection is copied into one in its iteration
      // order.
      List<Integer> contentIdsList = new ArrayList<>(contentIds);
      return m_collectionsClientFactory
          .buildCollectionsClient(user)
          .getFavoritesCountByTypeAndContentIds(useableType, contentIdsList)
          .get();
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavoritesCountByTypeAndContentIds", e);
    }

    Map<Integer, Long> ret = Maps.newHashMap();
    for (Integer contentId : contentIds) {
      ret.put(contentId, 0L);
    }
    return ret;
  }

  /**
   * Reserved for system admins. Reads favorites across the whole site, with startIndex passed as
   * the starting id and maxPageSize as the limit.
   */
  @Override
  public List<IFavorite> getFavorites(IAuthenticatedUser user, int siteId, int startIndex, int maxPageSize)
      throws PermissionDeniedException {
    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    try {
      Paging paging = Paging
          .specify()
          .atStartId(startIndex)
          .withLimit(maxPageSize)
          .build();
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(siteId, null)
              .getFavorites(null, paging)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavorites", e);
    }
    return Lists.newArrayList();
  }

  @Override
  public List<IFavorite> getFavoritesByUserContentTypeAndName(
      IAuthenticatedUser authenticatedUser,
      int targetUserId,
      int siteId,
      ContentType contentType,
      String name) {
    // The checks run in order: role or self check on the target id, then a visibility lookup that
    // throws if the caller cannot see the target user, then a check that a non system admin caller
    // belongs to the target user's site.
    verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(authenticatedUser, targetUserId);
    IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, targetUserId));
    verifyActorIsPartOfSite(authenticatedUser, filteredForUser.getSiteId(), "get favorites for user");
    try {
      // Both the name filter and the content type filter are applied, so only favorites matching
      // the name and the converted type come back.
      FavoritesFilters filters = new FavoritesFilters();
      filters.addNameFilter(name);
      UseableType filteredUseableType = getUseableTypeFromContentType(contentType);
      filters.addContentTypeFilter(filteredUseableType);
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, targetUserId)
              .getFavorites(filters, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoritesByUserContentTypeAndName", e);
    }
    return Lists.newArrayList();
  }

  /**
   * Reads only the calling user's own favorites of one type and collects the target ids into a
   * set. No role check is done, because the client is scoped to the caller's own user id.
   */
  @Override
  public Set<Integer> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser, ContentType contentType) {
    try {
      FavoritesFilters filters = new FavoritesFilters();
      UseableType filteredUseableType = getUseableTypeFromContentType(contentType);
      filters.addContentTypeFilter(filteredUseableType);
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, authenticatedUser.getUserId())
              .getFavorites(filters, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .map(Favorite::getTargetId)
          .collect(Collectors.toSet());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getTargetIdsByUserAndType", e);
    }
    return Sets.newHashSet();
  }

  /**
   * Makes one request covering all the requested types, then groups the target ids by each
   * favorite's type. A type that has no favorites is absent from the result rather than mapped to
   * an empty set. An unsupported type anywhere in the list makes the whole call return an empty
   * map.
   */
  @Override
  public Map<ContentType, Set<Integer>> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser, List<ContentType> contentTypes) {
    try {
      FavoritesFilters filters = new FavoritesFilters();
      List<UseableType> filteredUseableTypes = contentTypes.stream()
          .map(ct -> getUseableTypeFromContentType(ct)).collect(Collectors.toList());
      filters.addContentTypesFilter(filteredUseableTypes);
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, authenticatedUser.getUserId())
              .getFavorites(filters, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .collect(Collectors.groupingBy(Favorite::getType, Collectors.mapping(Favorite::getTargetId, Collectors.toSet())));
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getTargetIdsByUserAndType", e);
    }
    return Collections.emptyMap();
  }

  @Override
  public PagedResponse<Integer, Integer> getTargetViewIdsByUser(
      IAuthenticatedUser authenticatedUser,
      Optional<Collection<Integer>> viewIds,
      PagedRequestInfo<Integer> pageInfo) {
    // A requested page size of zero falls back to the configured maximum. For example, with a
    // configured maximum of 100 and a request size of 0, the limit becomes 100, while a request of
    // 25 keeps 25.
    int pageSize = m_appConfig.getInt(VIZPORTAL_MAX_PAGE_SIZE);
    int pageLimit = pageInfo.getPageSize() == 0 ? pageSize : pageInfo.getPageSize();
    PagingParams pagingParams = new PagingParams(pageInfo.getPageToken(), pageLimit);
    SharedParameterValidator.setPagingParams(pagingParams, pageSize);
    try {
      FavoritesFilters filters = new FavoritesFilters();
      // An empty Optional applies no content id filter, so every view favorite of the caller on
      // the caller's site is eligible.
      if (viewIds.isPresent()) {
        filters.addContentIdsFilter(viewIds.get().stream().collect(Collectors.toList()));
      }
      filters.addContentTypeFilter(UseableType.VIEW);
      // Paging here starts at a content id taken from the page token rather than at an index, so
      // the next token must be a view id.
      Paging paging = Paging
          .specify()
          .atStartContentId(pagingParams.startIndex)
          .withLimit(pagingParams.maxItems)
          .build();
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(authenticatedUser.getSiteId(),
                  authenticatedUser.getUserId())
              .getFavorites(filters, paging)
              .get();
      List<Integer> records = page
          .getItems()
          .stream()
          .map(Favorite::new)
          .map(Favorite::getTargetId)
          .collect(Collectors.toList());
      // A full page hands back its last view id as the next token, and a short page returns null
      // to end paging. For example, with maxItems 3 and records [5, 9, 12], the next token is 12;
      // with records [5, 9], it is null.
      Integer nextStartingViewId = records.size() == pagingParams.maxItems ? records.get(records.size() - 1) : null;
      return new PagedResponse<>(records, nextStartingViewId);
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getTargetViewIdsByUser", e);
    }
    return null;
  }

  @Override
  public Collection<IFavorite> getFavoritesForIds(
      IAuthenticatedUser user,
      Collection<Integer> favoriteIds)
      throws PermissionDeniedException {
    // The check goes through the authorization service rather than the user's own service process
    // flag.
    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    try {
      FavoritesFilters filters = new FavoritesFilters();
      // The given ids are matched against favorite ids, not content ids, and the client is built
      // without any site or user scope.
      filters.addIdsFilter(favoriteIds.stream().collect(Collectors.toList()));
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, null)
              .getFavorites(filters, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoritesForIds", e);
    }
    return Lists.newArrayList();
  }

  @Override
  public List<Integer> getFavoriteIdsForContentIndexing(IAuthenticatedUser user, Collection<Integer> contentIds,
      int startIndex, int maxPageSize, ContentType contentType) throws PermissionDeniedException {
    // The null check comes before the permission check, so a null collection always raises
    // IllegalArgumentException. An empty collection returns early without calling the collections
    // service.
    if (contentIds == null) {
      throw new IllegalArgumentException("Content IDs must be provided.");
    }
    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    if (contentIds.isEmpty()) {
      return new ArrayList<>();
    }
    try {
      FavoritesFilters filters = new FavoritesFilters();
      filters.addContentIdsFilter(contentIds.stream().collect(Collectors.toList()));
      filters.addContentTypeFilter(getUseableTypeFromContentType(contentType));
      Paging paging = Paging
          .specify()
          .atStartId((long)startIndex)
          .withLimit(maxPageSize)
          .build();
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, null)
              .getFavorites(filters, paging)
              .get();
      // Returns favorite ids, not target ids, for favorites of the given type whose content id is
      // in the list, paged from startIndex.
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .map(Favorite::getId)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoriteIdsForContentIndexing", e);
    }
    return Lists.newArrayList();
  }

  @Override
  public IFavorite getFavoriteByUserContentIdAndType(
      IAuthenticatedUser authenticatedUser,
      int targetId,
      int siteId,
      ContentType type,
      int contentId) {
    // Runs the same three checks as getFavoritesByUserContentTypeAndName before querying the
    // target user's favorites for one content id and type.
    verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(authenticatedUser, targetId);
    IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, targetId));
    verifyActorIsPartOfSite(authenticatedUser, filteredForUser.getSiteId(), "get favorite for user");
    Favorite favorite = null;
    try {
      FavoritesFilters filters = new FavoritesFilters();
      filters.addContentIdsFilter(Lists.newArrayList(contentId));
      UseableType filteredUseableType = getUseableTypeFromContentType(type);
      filters.addContentTypeFilter(filteredUseableType);
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, targetId)
              .getFavorites(filters, null)
              .get();
      // Only the first matching favorite is used, and any further matches are ignored.
      if (page.getItems().size() > 0) {
        favorite = new Favorite(page.getItems().get(0));
      }
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoriteByUserContentIdAndType", e);
    }
    // A client failure leaves favorite null, so it is reported as NotFoundException just like an
    // empty result.
    if (favorite == null) {
      throw new NotFoundException(CommonErrorCode.FAVORITE_NOT_FOUND,
          String.format("The content with the id %d and type %s is not in user %d's favorites",
              contentId, type.toString(), targetId));
    } else {
      return favorite;
    }
  }

  @Override
  public int getAllFavoritesCount(IAuthenticatedUser user) throws PermissionDeniedException {
    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    try {
      Paging.specify()
          .atIndex(0)
          .withLimit(0)
          .build();
      // No filters or paging are sent. Only the page's total count is read, and it covers
      // favorites across every site and user.
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, null)
              .getFavorites(null, null)
              .get();
      return page.getTotalCount();
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getAllFavoritesCount", e);
    }
    return 0;
  }

  @Override
  public List<IFavorite> getFavoritesForUser(IAuthenticatedUser serviceProcessUserWithSiteId, Integer ownerId) {
    // Only a service process user may list an owner's favorites without paging. The client is
    // scoped to ownerId alone.
    if (!serviceProcessUserWithSiteId.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user can get non paginated list of favorites for a user");
    }
    try {
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, ownerId)
              .getFavorites(null, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoritesForUser", e);
    }
    return Lists.newArrayList();
  }

  @Override
  public List<Integer> getExistingFavoriteIds(IAuthenticatedUser user, Collection<Integer> targetIds) {
    // Same three roles as getTargetIdsAndFavoriteCountBySiteAndType. The ids are matched against
    // favorite ids within the caller's own site, and the ids of the favorites found are returned,
    // so ids that are missing or belong to another site are left out.
    if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "the calling user must be a system admin, service process user, or site admin");
    }
    try {
      FavoritesFilters filters = new FavoritesFilters();
      filters.addIdsFilter(targetIds.stream().collect(Collectors.toList()));
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(user.getSiteId(), null)
              .getFavorites(filters, null)
              .get();
      return page
          .getItems()
          .stream()
          .map(Favorite::new)
          .map(Favorite::getId)
          .collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getExistingFavoriteIds", e);
    }
    return Lists.newArrayList();
  }

  @Override
  public int getFavoritesCount(IAuthenticatedUser user, int siteId) {

    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    try {
      Paging.specify()
          .atIndex(0)
          .withLimit(0)
          .build();
      // Counts the favorites of the given site through the unfiltered page's total count. A
      // failure returns 0.
      Page<com.vallalor.collections.client.data.Favorite> page =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(siteId, null)
              .getFavorites(null, null)
              .get();
      return page.getTotalCount();
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoritesCount", e);
    }
    return 0;
  }

  @Override
  public PageOfItems<IFavorite> getFavoritesForUserThroughSearchService(
      IAuthenticatedUser user,
      int targetUserId,
      int targetSiteId,
      FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) throws PermissionDeniedException {
    // The caller passes if it targets itself or is a site admin or system admin. Site membership
    // is not checked in this method.
    if (user.getUserId() != targetUserId && !user.isSiteAdmin() && !user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    // For another user, the visibility lookup throws when the caller cannot see the target user,
    // so no favorites are read in that case.
    if (user.getUserId() != targetUserId) {
      // Fails if the target user is not visible to the caller
      IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, targetUserId));
      return getFavoritesThroughSearchService(user, targetUserId, filterParams, sortOrderClauses, pagingParams);
    }

    return getFavoritesThroughSearchService(user, user.getUserId(), filterParams, sortOrderClauses, pagingParams);
  }

  @Override
  public PageOfItems<IFavorite> getFavoritesForSelfThroughSearchService(
      IAuthenticatedUser user,
      FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    // Always reads the caller's own favorites, so no permission check is needed.
    return getFavoritesThroughSearchService(user, user.getUserId(), filterParams, sortOrderClauses, pagingParams);
  }

  @Override
  public PageOfItems<FavoriteSearchableContent> getFavoritesForSelfThroughContentSearchService(
      IAuthenticatedUser user,
      FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    // Pairs each content hit with its favorite by (ContentType, id) and wraps both in
    // FavoriteSearchableContent.
    FavoritesValues favoritesValues = getFavoritesThroughSearchServiceImpl(user, user.getUserId(), filterParams, sortOrderClauses, pagingParams);
    List<FavoriteSearchableContent> finalFavorites = favoritesValues.crassFavorites.itemsInPage.stream().map(
        sc -> {
          // "unifieddatasource" hits map to DATASOURCE because datasource keys in csFavorites hold
          // unified data connection ids. This is the same rule as crassTypeToContentType.
          ContentType contentType = sc.getContentType().equals("unifieddatasource") ? ContentType.DATASOURCE : ContentType.fromString(sc.getContentType());
          Pair<ContentType, Integer> key = new ImmutablePair<>(contentType, sc.getId().intValue());
          // Hits with no matching favorite become null and are filtered out, so the page can hold
          // fewer items than the content search returned.
          if (favoritesValues.csFavorites.containsKey(key)) {
            return new FavoriteSearchableContent(favoritesValues.csFavorites.get(key), sc);
          }
          return null;
        }
    ).filter(Objects::nonNull).collect(Collectors.toList());

    // totalCount and moreItems are taken from the collections service's page of favorites.
    return new PageOfItems(finalFavorites, favoritesValues.crassFavorites.totalCount, favoritesValues.crassFavorites.moreItems);
  }

  private PageOfItems<IFavorite> getFavoritesThroughSearchService(IAuthenticatedUser user, Integer targetUserId,
      FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    FavoritesValues favoritesValues = getFavoritesThroughSearchServiceImpl(user, targetUserId, filterParams, sortOrderClauses, pagingParams);
    // Keeps the order of the content hits, which sortByFavoritesOrder has already arranged to
    // follow the favorites when the collections service sorted. Each hit that has a favorite
    // becomes a SearchFavorite.
    List<IFavorite> finalFavorites = favoritesValues.crassFavorites.itemsInPage.stream().map(
              sc -> {
                ContentType contentType = crassTypeToContentType(sc.getContentType());
                Pair<ContentType, Integer> key = new ImmutablePair<>(contentType, sc.getId().intValue());
                if (favoritesValues.csFavorites.containsKey(key)) {
                  return new SearchFavorite (favoritesValues.csFavorites.get(key), sc);
                }
                return null;
              }
          ).filter(Objects::nonNull).collect(Collectors.toList());

    return new PageOfItems<>(finalFavorites,
        favoritesValues.crassFavorites.totalCount,
        favoritesValues.crassFavorites.moreItems);
  }

  /**
   * Returns a pair of values rather than throwing: on any failure other than an unknown search
   * field, both parts are empty and the total is 0.
   */
  private FavoritesValues getFavoritesThroughSearchServiceImpl(IAuthenticatedUser user, Integer targetUserId,
      FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

    try {
      // Breakdown is as follows
      //   1. We get the collections favorites, sorted by position unless
      //   a position or dateAdded sort is requested.

      // 2. We map the favorites to their content ids

     // 3. We get the Contents from content exploration, passing the favorites IDs

      CollectionsClient client =
              m_collectionsClientFactory
                      .buildCollectionsClientForFavorites(user.getSiteId(), targetUserId);
      // Records whether the collections service chose the order, so the content hits must later be
      // rearranged to follow the favorites order.
      boolean useCollectionServiceSort = false;
      ContentSort sort = ContentSort.unspecified();
      // A position clause takes precedence over dateAdded, and position is always ascending
      // whatever the clause says. For example, with clauses [name asc, dateAdded desc], the
      // collections service sorts by date_added descending, and name asc is left for the content
      // search.
      if (sortOrderClauses != null && sortOrderClauses.size() > 0) {
        SortOrderClause positionClause = sortOrderClauses.stream().filter(c -> c.fieldShortName.equalsIgnoreCase("position"))
            .findFirst()
            .orElse(null);
        SortOrderClause dateAddedClause = sortOrderClauses.stream().filter(c -> c.fieldShortName.equalsIgnoreCase("dateAdded"))
            .findFirst()
            .orElse(null);

        if (positionClause != null) {
          // Position sort is done by the collections service
          sort = new ContentSort.Builder().withField("position", true).build();
          // The clause is removed from the caller's own list, so the content search below does not
          // sort on it again.
          sortOrderClauses.removeIf(c->c.fieldShortName.equalsIgnoreCase("position"));
          useCollectionServiceSort = true;
        } else if (dateAddedClause != null) {
          sort = new ContentSort.Builder().withField("date_added", dateAddedClause.ascending).build();
          // The dateAdded clause is removed the same way. Its direction has already been carried
          // into the date_added sort.
          sortOrderClauses.removeIf(c->c.fieldShortName.equalsIgnoreCase("dateAdded"));
          useCollectionServiceSort = true;
        }
        // Else the remaining sort clauses are applied by the content search
      } else {
        // With no sort clauses at all, the default is favorites position ascending, done by the
        // collections service.
        sort = new ContentSort.Builder().withField("position", true).build();
        useCollectionServiceSort = true;
      }

      FavoritesFilters filters = new FavoritesFilters();
      // Both "contentType" and "targetType" IN clauses become collections type filters. Each is
      // removed from filterParams, so the content search does not filter on it as well.
      parseOutContentTypeFilter(filterParams, filters, "contentType");
      parseOutContentTypeFilter(filterParams, filters, "targetType");
      // Paging is applied here, on the favorites, so one page of favorites decides which contents
      // are looked up.
      Page<com.vallalor.collections.client.data.Favorite> pageOfFavorites =
              client
                      .getFavorites(sort, filters, convertToCollectionsPagingParams(pagingParams))
                      .get();

      List<Favorite> favorites = pageOfFavorites.getItems()
              .stream()
              .map(Favorite::new)
              .collect(Collectors.toList());

      // Drop favorites whose target id can't be mapped, e.g. published
      // datasources without a unified data connection
      Map<Integer, Integer> favoriteIdToTargetId = getFavoriteIdToClientTargetId(favorites);

      // Favorites whose mapped id is null are dropped before the key map is built, so every later
      // lookup of favoriteIdToTargetId on these favorites returns a non-null id.
      favorites = favorites
              .stream()
              .filter(f -> favoriteIdToTargetId.get(f.getId()) != null)
              .collect(Collectors.toList());

      // Keys are (type, search-side id). Collectors.toMap throws IllegalStateException on
      // duplicate keys, which the generic catch below turns into an empty result.
      Map<Pair<ContentType, Integer>, Favorite> csFavorites =
          favorites
              .stream()
              .collect(Collectors.toMap(f -> (new ImmutablePair<>(f.getType(), favoriteIdToTargetId.get(f.getId()))), f -> f));

      // With no favorites left, the content search is skipped and an empty page with a total of 0
      // is returned.
      if (csFavorites.size() == 0) {
        FavoritesValues fv = new FavoritesValues();
        fv.crassFavorites = new PageOfItems<ISearchableContent>(Lists.newArrayList(), 0, false);
        fv.csFavorites = Maps.newHashMap();
        return fv;
      }

      List<SearchableContentId> favoriteTypeAndIds =
          csFavorites.keySet().stream().map(f -> new SearchableContentId(f.getLeft(), f.getRight())).collect(Collectors.toList());

      // The content query starts at 0 and asks for exactly as many items as there are ids. For
      // example, 7 favorites give PagingParams(0, 7), so all of this page's contents come back in
      // one query.
      PagingParams newPagingParams = new PagingParams(
              0,
              favoriteTypeAndIds.isEmpty() ? 0 : favoriteTypeAndIds.size());


      // This content search covers only the current page's ids, so the totalCount and moreItems
      // returned to callers are taken from the collections page instead.
      PageOfItems<ISearchableContent> crassFavorites = getContentsFromTypeAndIds(user, favoriteTypeAndIds, filterParams, sortOrderClauses, newPagingParams);

      // A null result or a zero search total is treated as no content, and an empty page is
      // returned.
      if (crassFavorites != null && crassFavorites.totalCount != 0) {
        // When the collections service did the sorting, reorder the
        // contents to follow the favorites order

        if (useCollectionServiceSort) {
          // Needed only when the collections service chose the order, because the content search
          // returns hits in its own order.
          sortByFavoritesOrder(favorites, crassFavorites, favoriteIdToTargetId);
        }

        FavoritesValues fv = new FavoritesValues();
        // The items come from the content search, but the total and moreItems come from the
        // collections page. Callers therefore page through favorites, not search hits.
        fv.crassFavorites = new PageOfItems<ISearchableContent>(crassFavorites.itemsInPage,
            pageOfFavorites.getTotalCount(), pageOfFavorites.getMoreItems());
        fv.csFavorites = csFavorites;
        return fv;
      }
      FavoritesValues fv = new FavoritesValues();
      fv.crassFavorites = new PageOfItems<ISearchableContent>(Lists.newArrayList(), 0, false);
      fv.csFavorites = Maps.newHashMap();
      return fv;
    } catch (ExecutionException e) {
      // The cause is unwrapped because the client error travels inside the ExecutionException.
      LOGGER.warn("Failure to ContentExploration client::browse from getFavoritesThroughSearchService", e.getCause());
      if(e.getCause() instanceof ContentExplorationResponseException) {
        ContentExplorationResponseException exception = (ContentExplorationResponseException) e.getCause();
        LOGGER.warn("ContentExploration client::browse from getFavoritesThroughSearchService ContentExplorationResponseException error"+exception.getError());
        // Only an unknown field error is surfaced, as InvalidParameterException for an unsupported
        // sort or filter field. Other execution failures fall through to the empty result below.
        if(exception.getError().equals(ClientError.UNKNOWN_FIELD)){
          throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_OR_FILTER_FIELD_NAME, "Unsupported fields");
        }
      }
    } catch (Exception e) {
      // Any other failure, including a collections client error, is logged and also ends in the
      // empty result.
      LOGGER.warn("Failure to Collections client::getFavorites from getFavoritesThroughSearchService", e);
    }
    FavoritesValues fv = new FavoritesValues();
    fv.crassFavorites = new PageOfItems<ISearchableContent>(Lists.newArrayList(), 0, false);
    fv.csFavorites = Maps.newHashMap();
    return fv;
  }

  /**
   * Turns index-based paging into collections paging and caps the page size at the configured
   * maximum. A null argument becomes start 0 with the maximum.
   */
  private Paging convertToCollectionsPagingParams(PagingParams pagingParams) {
    int pageLimit = m_appConfig.getInt(VIZPORTAL_MAX_PAGE_SIZE);
    if (pagingParams == null) {
      pagingParams = new PagingParams(0, pageLimit);
    } else {
      // This changes the caller's PagingParams object. For example, with a maximum of 100, a
      // request for 500 items or a null maxItems becomes 100, and a request for 40 stays 40.
      if (pagingParams.maxItems == null || pagingParams.maxItems > pageLimit) {
        pagingParams.maxItems = pageLimit;
      }
    }
    Paging paging = Paging.specify()
            .atIndex(pagingParams.startIndex)
            .withLimit(pagingParams.maxItems)
            .build();
    return paging;
  }

  /**
   * Moves the first IN clause on the given field from filterParams into the collections filters. A
   * null filterParams leaves both untouched.
   */
  private void parseOutContentTypeFilter(FilterParams filterParams, FavoritesFilters filters, String filterFieldName) {
    if (filterParams != null) {

      FilterClause clause = filterParams.clauses
              .stream()
              .filter(x -> x.fieldShortName != null &&
                      x.fieldShortName.equalsIgnoreCase(filterFieldName) &&
                      x.operator == FilterClause.Operator.IN)
              .findFirst()
              .orElse(null);
      if(clause != null) {
        // Values for which UseableType.fromString returns null are dropped rather than causing an
        // error.
        List<UseableType> types =
                clause.values
                        .stream()
                        .map(v -> UseableType.fromString(v))
                        .filter(v -> v != null)
                        .collect(Collectors.toList());
        filters.addContentTypesFilter(types);
        // The clause is removed from the caller's FilterParams, so the later content search does
        // not apply it a second time.
        filterParams.clauses.remove(clause);
      }
    }
  }

  /**
   * Maps each favorite id to the id the content search knows. Datasource favorites get a unified
   * data connection id, and every other type keeps its own target id.
   */
  private Map<Integer, Integer> getFavoriteIdToClientTargetId(List<Favorite> favorites) {
    Set<Integer> publishedDatasourceIds =  favorites
        .stream()
        .filter(favorite -> favorite.getType() == ContentType.DATASOURCE)
        .map(Favorite::getTargetId)
        .collect(Collectors.toSet());

    // The data connection service is called only when there are datasource favorites. It is called
    // as the service process user, so the caller's own rights do not limit the mapping.
    Map<Integer, Collection<Integer>> publishedIdsToUnifiedDataConnectionIds =  publishedDatasourceIds.isEmpty()
            ? Maps.newHashMap()
            : m_dataConnectionService.getPublishedDatasourceIdToUnifiedDataConnectionIdMap(m_authorizationService.getAuthenticatedServiceProcessUser(),
                publishedDatasourceIds);

    Collection<Integer> unifiedDataConnectionIds = null;
    Integer unifiedDataConnectionId = null;
    Map<Integer, Integer> favoriteIdToTargetId = Maps.newHashMap();
    for (Favorite favorite: favorites) {
      if (favorite.getType() == ContentType.DATASOURCE) {

          // A datasource with no entry in the mapping is stored as null, which later drops it from
          // the results.
          unifiedDataConnectionIds =  publishedIdsToUnifiedDataConnectionIds.containsKey(favorite.getTargetId()) ?
                  publishedIdsToUnifiedDataConnectionIds.get(favorite.getTargetId()) : null;
        // When a published datasource maps to several unified data connections, only the first one
        // in iteration order is used. For example, favorite 7 with target 40 and a mapping of 40
        // to {901} gives 7 → 901.
        unifiedDataConnectionId = unifiedDataConnectionIds == null ? null :  unifiedDataConnectionIds.iterator().next();
        favoriteIdToTargetId.put(favorite.getId(), unifiedDataConnectionId);
      } else {
        favoriteIdToTargetId.put(favorite.getId(), favorite.getTargetId());
      }

    }

    return favoriteIdToTargetId;
  }

  /**
   * Reorders the hits in place to follow the favorites list. For each favorite in turn, it scans
   * the unplaced tail of the hits starting at p1, swaps the first hit whose id and type match into
   * position p1, and advances p1. Matched hits end up at the front in favorites order, with any
   * others after them. For example, favorites [A, B, C] and hits [C, A] become [A, C]: A is
   * swapped to the front, B has no hit, and C stays in place.
   */
  private void sortByFavoritesOrder(List<Favorite> favorites,
                                    PageOfItems<ISearchableContent> crassFavorites,
                                    Map<Integer, Integer> favoriteIdToTargetId) {

    Integer p1 = 0;
    Integer p2 = 0;
    while (p2 < favorites.size()) {
      Integer i = p1;
      while (i < crassFavorites.itemsInPage.size()) {
        Integer targetId = favoriteIdToTargetId.get(favorites.get(p2).getId()) ;
        ContentType favoriteType = favorites.get(p2).getType();
        ISearchableContent sc = crassFavorites.itemsInPage.get(i);
        // targetId is never null here because favorites with unmapped ids were filtered out before
        // this call. The comparison unboxes it to int.
        if ((sc.getId().intValue() == targetId) && (crassTypeToContentType(sc.getContentType()) == favoriteType)) {
          Collections.swap(crassFavorites.itemsInPage, p1, i);
          p1++;
          break;
        }
        i++;
      }
      p2++;
    }
  }

  /**
   * Search reports unified data connections as "unifieddatasource", so they are mapped back to
   * DATASOURCE to match the datasource keys in csFavorites.
   */
  private ContentType crassTypeToContentType(String crassType) {
    return crassType.equals("unifieddatasource") ? ContentType.DATASOURCE : ContentType.fromString(crassType);
  }

  /**
   * Adds to the calling user's own favorites without any role or site check. overwriteExisting is
   * false here, unlike addFavoriteForUser.
   */
  @Override
  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  public void addFavoriteByTypeAndId(IAuthenticatedUser authenticatedUser, ContentType type, int targetId, String name, String luid) {
    addFavorite(authenticatedUser.getUser(), type, targetId, luid, name, false);
  }

  @Override
  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  public void addFavoriteForUser(
      IAuthenticatedUser authenticatedUser,
      int targetUserId,
      int targetSiteId,
      IContentItem item,
      String name) {
    // Here the visibility lookup runs before the role check, so an invisible target user fails on
    // visibility first.
    IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, targetUserId));

    verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(authenticatedUser, filteredForUser.getId());
    verifyActorIsPartOfSite(authenticatedUser, filteredForUser.getSiteId(), "add favorite for user");
    // A label is required here, and the existing favorite is overwritten (true) when this call
    // adds it.
    if (name == null || name.isEmpty()) {
      throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
          "Label cannot be null or empty for favorite.");
    }
    addFavorite(filteredForUser, item.getType(), item.getId(), item.getLuid(), name, true);
  }

  /**
   * The type conversion and the site lookup run before the try block, so an unsupported type or a
   * site lookup failure propagates to the caller. Client failures are only logged.
   */
  private void addFavorite(IUser user, ContentType type, int targetId, String luid, String name, boolean overwriteExisting) {
    UseableType filteredUseableType = getUseableTypeFromContentType(type);
    int siteId = user.getSiteId();
    ISite site = m_siteService.getSite(siteId);
    String siteLuid = site.getLuid();

    try {
      // The client is built without site or user scope, because the site id, site luid and user id
      // are passed explicitly to the add call.
      CollectionsClient client = m_collectionsClientFactory.buildCollectionsClientForFavorites(null, null);
      client
          .addFavoriteForUser(siteId, siteLuid, user.getId(), filteredUseableType, targetId, luid, name, overwriteExisting)
          .get();
      // Runs only after get() has returned, so a failed add schedules no index update.
      scheduleForIndexing(type, targetId);
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::addFavoriteForUser from addFavorite", e);
    }
  }

  @Override
  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  public void removeFavoriteFromUser(
          IAuthenticatedUser authenticatedUser,
          int targetUserId,
          int targetSiteId,
          ContentType type,
          int targetId) {
    // Runs the same visibility, role and site checks as addFavoriteForUser before removing the
    // favorite.
    IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, targetUserId));
    verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(authenticatedUser, filteredForUser.getId());
    verifyActorIsPartOfSite(authenticatedUser, filteredForUser.getSiteId(), "remove favorite from user");
    // The conversion sits outside the try block, so an unsupported type throws
    // ForbiddenOperationException to the caller.
    UseableType filteredUseableType = getUseableTypeFromContentType(type);

    try {
      CollectionsClient client = m_collectionsClientFactory.buildCollectionsClientForFavorites(null, null);
      client
              .removeFavoriteFromUser(filteredForUser.getSiteId(), filteredForUser.getId(), filteredUseableType, targetId)
              .get();

      // As with adding, the index update is scheduled only after the remove call completes.
      scheduleForIndexing(type, targetId);
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::removeFavoriteFromUser from removeFavoriteFromUser", e);
    }
  }

  @Override
  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  public void orderFavorites(
      IAuthenticatedUser authenticatedUser,
      int targetUserId,
      int targetSiteId,
      List<com.elverel.domain.user.FavoriteOrdering> favoriteOrderings) {
    IUser filteredForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, targetUserId));
    verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(authenticatedUser, filteredForUser.getId());
    verifyActorIsPartOfSite(authenticatedUser, filteredForUser.getSiteId(), "order favorite from user");

    // Each domain ordering is mapped to the client's ordering type, field for field, through
    // buildFavoriteOrdering.
    List<FavoriteOrdering> favoriteOrderingsData = favoriteOrderings.stream().map(
        CollectionsFavoritesService::buildFavoriteOrdering).collect(Collectors.toList());

    try {
      CollectionsClient client = m_collectionsClientFactory.buildCollectionsClientForFavorites(null, null);
      client.orderFavoritesForUser(filteredForUser.getSiteId(), filteredForUser.getId(), favoriteOrderingsData);
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::reorderFavoritesFromUser from reorderFavoritesFromUser", e);
    }
  }

  /**
   * Only a service process user may delete all of a user's favorites. A client failure is logged,
   * and the method still returns normally.
   */
  @Override
  public void deleteByUser(IAuthenticatedUser serviceProcessUser, Integer userId) {
    if (!serviceProcessUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user can delete all favorites for a user");
    }
    try {
      CollectionsClient client =
          m_collectionsClientFactory
              .buildCollectionsClientForFavorites(null, userId);
       client.deleteFavoritesForUser(userId)
               .get();
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites or deleteFavoritesForUser from deleteByUser", e);
    }
  }

  /**
   * Applies no permission check. The client is built without site or user scope, and the new name
   * is sent for the given type and target id.
   */
  @Override
  public void setNameByTypeAndUseableId(IAuthenticatedUser user, ContentType type, int targetId, String name) {
    try {
      CollectionsClient client = m_collectionsClientFactory.buildCollectionsClientForFavorites(null, null);
      client
              .renameFavoriteItem(getUseableTypeFromContentType(type), targetId, name)
              .get();
    } catch (Exception e) {
      LOGGER.warn("Failure to Collections client::getFavorites or renameFavoriteItem from setNameByTypeAndUseableId", e);
    }

  }

  /**
   * Content types without a SearchIndexEntityType constant of the same upper-cased name are
   * skipped silently. Matching types get an UPDATE for the target id.
   */
  private void scheduleForIndexing(ContentType contentType, int targetId) {
    SearchIndexEntityType entityType = Enums.getIfPresent(SearchIndexEntityType.class, contentType.name().toUpperCase()).orNull();
    if (entityType != null) {
      IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
      pendingItemsTracker.scheduleForIndexing(entityType, IPendingSearchUpdate.IndexOperation.UPDATE, targetId);
    }
  }

  /**
   * Carries over the favorite id and the id of the favorite it should follow.
   */
  private static FavoriteOrdering buildFavoriteOrdering(com.elverel.domain.user.FavoriteOrdering fo) {
    return new FavoriteOrdering(fo.getFavoriteId(), fo.getFavoriteIdToMoveAfter());
  }

  /**
   * Maps each supported content type to the collections type of the same name.
   */
  private UseableType getUseableTypeFromContentType(ContentType contentType) {
    switch(contentType) {
    case WORKBOOK:
      return UseableType.WORKBOOK;
    case VIEW:
      return UseableType.VIEW;
    case DATASOURCE:
      return UseableType.DATASOURCE;
    case PROJECT:
      return UseableType.PROJECT;
    case FLOW:
      return UseableType.FLOW;
    case DATAROLE:
      return UseableType.DATAROLE;
    case LENS:
      return UseableType.LENS;
    case METRIC:
      return UseableType.METRIC;
    case VIRTUALCONNECTION:
      return UseableType.VIRTUALCONNECTION;
    case VIRTUALCONNECTIONTABLE:
      return UseableType.VIRTUALCONNECTIONTABLE;
    case COLLECTION:
      return UseableType.COLLECTION;
    // Any other content type cannot be favorited. Callers that convert inside a try block log this
    // error instead of throwing it.
    default:
      throw new ForbiddenOperationException(UserErrorCode.USER_CANNOT_FAVORITE_TYPE,
          "Cannot currently favorite a " + contentType);
    }
  }

  /**
   * Passes system admins, site admins, and callers acting on their own user id. The site of the
   * target user is checked separately by verifyActorIsPartOfSite.
   */
  private void verifyActorIsSystemAdminOrTargetSiteAdminOrUserIsSelf(IAuthenticatedUser authenticatedUser, int targetUserId) {
    if (!authenticatedUser.isSystemAdmin()
        && targetUserId != authenticatedUser.getUserId()
        && !authenticatedUser.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
  }

  /**
   * System admins may act on any site. Everyone else, site admins included, must belong to the
   * target site. favOp is used only in the error message.
   */
  void verifyActorIsPartOfSite(IAuthenticatedUser authUser, int targetSiteId, String favOp) {
    if (authUser.isSystemAdmin()) {
      return;
    }

    if (authUser.getSiteId() != targetSiteId) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              String.format("User '%s' must be an admin or must apply the requested operation '%s' to self",
                      authUser.getName(), favOp));
    }
  }

  /**
   * Runs one content exploration query restricted to the given (type, id) pairs, with the caller
   * as the query user. It applies the sanitized filters and sort clauses and the truncated paging.
   */
  private PageOfItems<ISearchableContent> getContentsFromTypeAndIds(
      IAuthenticatedUser user,
      List<SearchableContentId> contentTypeIdPairs,
      FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParamsWhereStartIndexIsTheStartOfAPage)
      throws Exception {
      VizportalQuery vizportalQuery = new VizportalQuery.Builder()
              .withUser(user)
              .withPagingParams(m_vizportalPageTruncator.truncate(pagingParamsWhereStartIndexIsTheStartOfAPage))
              .withFilterParams(FilterParamsSanitizer.sanitize(filterParams))
              .withSortOrderClauses(SortOrderSanitizer.sanitize(sortOrderClauses))
              .build();

      ContentExplorationQuery query = new ContentExplorationQuery.Builder()
              .withVizportalQuery(vizportalQuery)
              .withContentTypesIdPairs(contentTypeIdPairs)
              .build();

      ContentCollectionPage<? extends ContentResponse> pageOfItems =
              m_contentExplorationReader.runQuery(query).getHits();

      // A query that returns no hits page gives an empty page with a total of 0.
      if (pageOfItems == null) {
        return new PageOfItems<>(Lists.newArrayList(), 0, false);
      }

      List<ISearchableContent> contents = new ArrayList<>();
      ISearchableContent sc;
      // Each hit is turned into ISearchableContent through the content registration built in the
      // constructor.
      for (ContentResponse content : pageOfItems.getItems()) {
        sc = content.populateContent(m_contentRegistration).getContent();
        contents.add(sc);
      }

      // The total comes from the search hits page, but callers replace it with the collections
      // page total.
      return new PageOfItems<ISearchableContent>(
              contents,
              MapperUtil.convert(pageOfItems.getTotal()),
              false); // Hardcode it to false
    }

    /**
     * csFavorites is keyed by (ContentType, search-side target id), so datasource keys hold
     * unified data connection ids. crassFavorites is the page of content returned by search,
     * with the totalCount and moreItems of the collections page. Results are built by pairing the
     * two through that key.
     */
    private class FavoritesValues{
    public Map<Pair<ContentType, Integer>, Favorite> csFavorites;
    public PageOfItems<ISearchableContent> crassFavorites;
  }
}
