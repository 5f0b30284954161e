/*
 * Stores and reads users' favorites with native SQL on the favorites table, and keeps the favorite
 * search core in step with each change. Every statement goes through query, which binds positional
 * parameters and an optional row limit. Rows come back through ints for single id columns, or
 * through favorites, which turns each full row into a StoredFavorite. Many public methods first
 * check the caller's role, or pass through targetUser when they act on another user, before
 * touching the table. The six change methods run in a transaction and schedule the changed
 * favorite ids with the pending items tracker as they write; adds and removals also schedule the
 * favorited item.
 */
package com.elverel.domain.user.service;

import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagedRequestInfo;
import com.elverel.domain.PagedResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.FavoriteOrdering;
import com.elverel.domain.user.FavoriteSearchableContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.jpa.TypedParameterValue;
import org.hibernate.type.StandardBasicTypes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The favorites kept in the repository (used unless a site is switched to collections favorites,
 * see FavoriteServiceSwitcher). One row of table {@code favorites} per favorite: {@code id},
 * {@code site_id}, {@code user_id} (the owner, a site user), {@code useable_type} (the
 * ContentType name), {@code useable_id} and {@code useable_luid} (the favorited item),
 * {@code label}, {@code position} (the owner's ordering) and {@code created_at}. The favorites are
 * indexed in the favorite search core, so every change schedules the favorite and its target for
 * reindexing. The permission rules are those of the collections implementation. The bean is named
 * apart from the recommendations FavoritesService component, which has the same simple name.
 */
@Service("userFavoritesService")
public class FavoritesService implements IFavoritesService {

    /**
     * The column order is the index order that the StoredFavorite constructor reads, id at 0
     * through created_at at 8, so a change here needs the same change there.
     */
    private static final String COLUMNS =
        "id, site_id, user_id, useable_type, useable_id, useable_luid, label, position, created_at";

    /**
     * Container-managed entity manager; every statement in this class is a native SQL query
     * created from it in query.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    @Autowired
    @Lazy
    private IAuthorizationService m_authorizationService;

    /**
     * Used only by targetUser to load the target user with the caller's visibility.
     */
    @Autowired
    @Lazy
    private IUserService m_userService;

    /**
     * Only the two search-service read methods call it; writes reach the search core through the
     * pending items tracker instead.
     */
    @Autowired
    @Lazy
    private ISearchService m_searchService;

    /**
     * Supplies the tracker that each change method fetches once and then uses for all of its
     * scheduling.
     */
    @Autowired
    @Lazy
    private IPendingItemsTrackerFactory m_trackerFactory;

    // ---- reads --------------------------------------------------------------------------------

    @Override
    public List<IFavorite> getFavorites(IAuthenticatedUser user, int siteId, int startId, int maxItems)
        throws PermissionDeniedException {
        // Keyset paging by id, with startId exclusive, so a caller passes the last id of the
        // previous page. For example, startId 0 and maxItems 50 give up to 50 of the site's ids
        // above 0 in ascending order, and a maxItems of 0 or less returns every remaining row.
        verifySystemAdmin(user);
        return favorites("WHERE site_id = ?1 AND id > ?2 ORDER BY id", maxItems, siteId, startId);
    }

    @Override
    public Collection<IFavorite> getFavoritesForIds(IAuthenticatedUser user, Collection<Integer> favoriteIds)
        throws PermissionDeniedException {
        // The permission check comes before the empty check, so a caller without rights fails even
        // for an empty collection; the early return keeps an empty list out of the IN clause.
        verifyServiceProcessUser(user);
        if (favoriteIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The collection is copied into a list to fill the IN parameter; a limit of 0 means no
        // cap.
        return favorites("WHERE id IN (?1) ORDER BY id", 0, new ArrayList<>(favoriteIds));
    }

    @Override
    public List<Integer> getFavoriteIdsForContentIndexing(IAuthenticatedUser user, Collection<Integer> contentIds,
                                                          int startId, int maxItems, ContentType contentType)
        throws PermissionDeniedException {
        // Null is rejected before the caller's rights are checked, and with an
        // IllegalArgumentException rather than a permission error.
        if (contentIds == null) {
            throw new IllegalArgumentException("Content IDs must be provided.");
        }
        verifyServiceProcessUser(user);
        if (contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // typeName is evaluated as an argument, so a type that cannot be favorited throws before
        // the query is built; results are paged by favorite id after startId, capped by maxItems
        // when it is positive.
        return ints(query("SELECT id FROM favorites WHERE useable_type = ?1 AND useable_id IN (?2) AND id > ?3 ORDER BY id",
            maxItems, typeName(contentType), new ArrayList<>(contentIds), startId).getResultList());
    }

    @Override
    public int getAllFavoritesCount(IAuthenticatedUser user) throws PermissionDeniedException {
        verifySystemAdmin(user);
        // Counts rows across every site; count narrows the single COUNT(*) value to int.
        return count("SELECT COUNT(*) FROM favorites");
    }

    @Override
    public int getFavoritesCount(IAuthenticatedUser user, int siteId) {
        verifySystemAdmin(user);
        return count("SELECT COUNT(*) FROM favorites WHERE site_id = ?1", siteId);
    }

    @Override
    public List<IFavorite> getFavoritesForUser(IAuthenticatedUser serviceProcessUserWithSiteId, Integer ownerId) {
        // Checks the flag on the user object directly, whereas verifyServiceProcessUser asks the
        // authorization service. The list has no cap and follows the owner's own order, position
        // then id.
        if (!serviceProcessUserWithSiteId.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can get non paginated list of favorites for a user");
        }
        return favorites("WHERE user_id = ?1 ORDER BY position, id", 0, ownerId);
    }

    @Override
    public List<Integer> getExistingFavoriteIds(IAuthenticatedUser user, Collection<Integer> favoriteIds) {
        // Only ids that exist on the caller's own site come back, because user.getSiteId() is
        // bound. For example, given 4, 7 and 9 where 7 is gone, the result is 4 and 9. An id from
        // another site is left out even for a system admin.
        verifyAdminOrServiceProcessUser(user);
        if (favoriteIds.isEmpty()) {
            return new ArrayList<>();
        }
        return ints(query("SELECT id FROM favorites WHERE site_id = ?1 AND id IN (?2) ORDER BY id", 0,
            user.getSiteId(), new ArrayList<>(favoriteIds)).getResultList());
    }

    @Override
    public IFavorite getFavoriteByUserContentIdAndType(IAuthenticatedUser authenticatedUser, int targetUserId,
                                                       int siteId, ContentType type, int contentId) {
        // targetUser is called only for its checks, which throw when the caller may not act on the
        // target user.
        targetUser(authenticatedUser, targetUserId, "get favorite of user");
        // A limit of 1 is used because addFavorite inserts no second row for the same user, type
        // and item. A missing row becomes a NotFoundException rather than null.
        List<IFavorite> found = favorites("WHERE user_id = ?1 AND useable_type = ?2 AND useable_id = ?3", 1,
            targetUserId, typeName(type), contentId);
        if (found.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.FAVORITE_NOT_FOUND,
                String.format("The content with the id %d and type %s is not in user %d's favorites",
                    contentId, type.toString(), targetUserId));
        }
        return found.get(0);
    }

    @Override
    public List<IFavorite> getFavoritesByUserContentTypeAndName(IAuthenticatedUser authenticatedUser, int targetUserId,
                                                                int siteId, ContentType contentType, String name) {
        // The label match is exact, and several favorites of one type can share a label, so a list
        // is returned in the owner's order.
        targetUser(authenticatedUser, targetUserId, "get favorites for user");
        return favorites("WHERE user_id = ?1 AND useable_type = ?2 AND label = ?3 ORDER BY position, id", 0,
            targetUserId, typeName(contentType), name);
    }

    @Override
    public Set<Integer> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser, ContentType contentType) {
        // Keyed by the caller's own user id, so no target user is involved; an empty set means the
        // caller has no favorites of that type.
        return new HashSet<>(ints(query("SELECT useable_id FROM favorites WHERE user_id = ?1 AND useable_type = ?2", 0,
            authenticatedUser.getUserId(), typeName(contentType)).getResultList()));
    }

    @Override
    public Map<ContentType, Set<Integer>> getTargetIdsByUserAndType(IAuthenticatedUser authenticatedUser,
                                                                    List<ContentType> contentTypes) {
        // EnumMap keeps keys in ContentType declaration order. A requested type with no favorites
        // gets no key at all, not an empty set.
        Map<ContentType, Set<Integer>> result = new EnumMap<>(ContentType.class);
        if (contentTypes.isEmpty()) {
            return result;
        }
        // Mapping through typeName throws on the first type that cannot be favorited, before any
        // query runs.
        List<String> typeNames = contentTypes.stream().map(FavoritesService::typeName).collect(Collectors.toList());
        for (Object row : query("SELECT useable_type, useable_id FROM favorites WHERE user_id = ?1 AND useable_type IN (?2)",
            0, authenticatedUser.getUserId(), typeNames).getResultList()) {
            // Each row of a multi-column native query comes back as Object[]. Here cells[0] is the
            // stored type name, turned back into the enum by ContentType.fromString, and cells[1]
            // is the item id.
            Object[] cells = (Object[]) row;
            result.computeIfAbsent(ContentType.fromString((String) cells[0]), t -> new HashSet<>())
                .add(((Number) cells[1]).intValue());
        }
        return result;
    }

    @Override
    public Map<Integer, Long> getTargetIdsAndFavoriteCountBySiteAndType(IAuthenticatedUser user, int siteId,
                                                                        ContentType contentType, int itemCount)
        throws PermissionDeniedException {
        verifyAdminOrServiceProcessUser(user);
        // LinkedHashMap keeps the SQL ranking: most favorited first, with ties broken by the lower
        // item id. For example, item 5 with 3 favorites and items 2 and 8 with 1 each give 5=3,
        // 2=1, 8=1. itemCount caps the rows, and 0 or less returns every item.
        Map<Integer, Long> counts = new LinkedHashMap<>();
        for (Object row : query("SELECT useable_id, COUNT(*) AS c FROM favorites WHERE site_id = ?1 AND useable_type = ?2 "
            + "GROUP BY useable_id ORDER BY c DESC, useable_id", itemCount, siteId, typeName(contentType)).getResultList()) {
            Object[] cells = (Object[]) row;
            counts.put(((Number) cells[0]).intValue(), ((Number) cells[1]).longValue());
        }
        return counts;
    }

    @Override
    public Map<Integer, Long> getTotalFavoritesForContentMap(IAuthenticatedUser user, Collection<Integer> contentIds,
                                                             ContentType contentType) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only the Service Process User is allowed to access this data.");
        }
        // Every requested id starts at 0, so items never favorited still appear, in the order the
        // collection iterates, and the grouped counts below overwrite those entries. For example,
        // ids 4 and 6 with two favorites on 6 give 4=0, 6=2.
        Map<Integer, Long> counts = new LinkedHashMap<>();
        for (Integer contentId : contentIds) {
            counts.put(contentId, 0L);
        }
        // Returning after the fill keeps an empty collection out of the IN clause; the result is
        // then an empty map.
        if (contentIds.isEmpty()) {
            return counts;
        }
        for (Object row : query("SELECT useable_id, COUNT(*) FROM favorites WHERE useable_type = ?1 AND useable_id IN (?2) "
            + "GROUP BY useable_id", 0, typeName(contentType), new ArrayList<>(contentIds)).getResultList()) {
            Object[] cells = (Object[]) row;
            counts.put(((Number) cells[0]).intValue(), ((Number) cells[1]).longValue());
        }
        return counts;
    }

    /**
     * Pages the user's view favorites by view id: the page token is the last view id of the previous
     * page, and a full page hands on its last view id as the next token.
     */
    @Override
    public PagedResponse<Integer, Integer> getTargetViewIdsByUser(IAuthenticatedUser authenticatedUser,
                                                                  Optional<Collection<Integer>> viewIds,
                                                                  PagedRequestInfo<Integer> pageInfo) {
        int pageSize = pageInfo.getPageSize();
        // A null token starts from the smallest int, so every view id passes the useable_id > ?3
        // test on the first page.
        int after = pageInfo.getPageToken() == null ? Integer.MIN_VALUE : pageInfo.getPageToken();
        List<Integer> records;
        if (viewIds.isPresent()) {
            // An explicitly empty filter can match no view, so an empty page with no next token is
            // returned without a query.
            if (viewIds.get().isEmpty()) {
                return new PagedResponse<>(new ArrayList<>(), null);
            }
            records = ints(query("SELECT useable_id FROM favorites WHERE user_id = ?1 AND useable_type = ?2 "
                + "AND useable_id > ?3 AND useable_id IN (?4) ORDER BY useable_id", pageSize,
                authenticatedUser.getUserId(), typeName(ContentType.VIEW), after, new ArrayList<>(viewIds.get())).getResultList());
        } else {
            records = ints(query("SELECT useable_id FROM favorites WHERE user_id = ?1 AND useable_type = ?2 "
                + "AND useable_id > ?3 ORDER BY useable_id", pageSize,
                authenticatedUser.getUserId(), typeName(ContentType.VIEW), after).getResultList());
        }
        // With page size 2 and ids 3, 5 and 9, the first page is 3, 5 with token 5, and the second
        // is 9 with token null because it is short. A last page that is exactly full still gets a
        // token, and the following call returns an empty page. A page size of 0 or less lifts the
        // limit and never yields a token.
        Integer next = pageSize > 0 && records.size() == pageSize ? records.get(records.size() - 1) : null;
        return new PagedResponse<>(records, next);
    }

    @Override
    public PageOfItems<IFavorite> getFavoritesForSelfThroughSearchService(IAuthenticatedUser user, FilterParams filterParams,
                                                                         List<SortOrderClause> sortOrderClauses,
                                                                         PagingParams pagingParams) {
        // Delegates straight to the search service, which answers from the favorite search core
        // rather than the table.
        return m_searchService.getFavorites(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<IFavorite> getFavoritesForUserThroughSearchService(IAuthenticatedUser user, int targetUserId,
                                                                         int targetSiteId, FilterParams filterParams,
                                                                         List<SortOrderClause> sortOrderClauses,
                                                                         PagingParams pagingParams)
        throws PermissionDeniedException {
        // Another user's favorites need a site or system admin, while the caller's own favorites
        // need no role.
        if (user.getUserId() != targetUserId && !user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
        // The caller's own favorites take the same search-service call as
        // getFavoritesForSelfThroughSearchService.
        if (user.getUserId() == targetUserId) {
            return m_searchService.getFavorites(user, filterParams, sortOrderClauses, pagingParams);
        }
        return m_searchService.getFavoritesForUser(user, targetUserId, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Content search over favorites comes with collections favorites; these favorites are answered
     * through the favorite search core instead.
     */
    @Override
    public PageOfItems<FavoriteSearchableContent> getFavoritesForSelfThroughContentSearchService(
        IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Throws on every call, whatever the arguments.
        throw new FeatureNotEnabledException(CommonErrorCode.NONE,
            "Content search of favorites needs collections favorites on site " + user.getSiteId());
    }

    // ---- changes ------------------------------------------------------------------------------

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addFavoriteByTypeAndId(IAuthenticatedUser authenticatedUser, ContentType type, int targetId,
                                       String name, String luid) {
        // Acts on the caller's own user with overwriteExisting false. If the item is already a
        // favorite, nothing changes, label included, and nothing is reindexed. The label is not
        // checked here.
        addFavorite(authenticatedUser.getUser(), type, targetId, luid, name, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addFavoriteForUser(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId,
                                   IContentItem item, String name) {
        // Unlike addFavoriteByTypeAndId, a label is required, and an existing favorite of the item
        // is relabeled rather than left alone. The checks in targetUser run before the label
        // check.
        IUser user = targetUser(authenticatedUser, targetUserId, "add favorite for user");
        if (name == null || name.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                "Label cannot be null or empty for favorite.");
        }
        addFavorite(user, item.getType(), item.getId(), item.getLuid(), name, true);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeFavoriteFromUser(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId,
                                       ContentType type, int targetId) {
        IUser user = targetUser(authenticatedUser, targetUserId, "remove favorite from user");
        String typeName = typeName(type);
        // All matching ids are collected first, so the same ids can be deleted and then scheduled
        // for DELETE indexing.
        List<Integer> ids = ints(query("SELECT id FROM favorites WHERE user_id = ?1 AND useable_type = ?2 AND useable_id = ?3",
            0, user.getId(), typeName, targetId).getResultList());
        // Removing a favorite that does not exist returns quietly and schedules nothing.
        if (ids.isEmpty()) {
            return;
        }
        query("DELETE FROM favorites WHERE id IN (?1)", 0, ids).executeUpdate();
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (Integer id : ids) {
            tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.DELETE, id);
        }
        // The item is scheduled once, however many rows were deleted.
        scheduleTarget(tracker, type, targetId);
    }

    /**
     * Moves each named favorite right after the given one (-1: to the top), in the order given, then
     * numbers the owner's favorites again from 0.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void orderFavorites(IAuthenticatedUser authenticatedUser, int targetUserId, int targetSiteId,
                               List<FavoriteOrdering> favoriteOrderings) {
        IUser user = targetUser(authenticatedUser, targetUserId, "order favorite from user");
        // The working order is the owner's full list as stored, position then id, so ties in
        // position are settled by id before renumbering.
        List<Integer> order = ints(query("SELECT id FROM favorites WHERE user_id = ?1 ORDER BY position, id", 0,
            user.getId()).getResultList());
        for (FavoriteOrdering ordering : favoriteOrderings) {
            Integer moved = ordering.getFavoriteId();
            // Both ids must belong to this owner, with -1 as the anchor meaning the top. The check
            // runs against the list as already rearranged. Nothing is written until the loop ends,
            // so a failure on any ordering leaves every stored position unchanged.
            if (!order.contains(moved) || (ordering.getFavoriteIdToMoveAfter() != -1
                && !order.contains(ordering.getFavoriteIdToMoveAfter()))) {
                throw new NotFoundException(CommonErrorCode.FAVORITE_NOT_FOUND,
                    "Favorite " + moved + " or " + ordering.getFavoriteIdToMoveAfter() + " is not a favorite of user " + user.getId());
            }
            // Moving a favorite after itself is skipped: once removed, indexOf would return -1 and
            // the item would land at index 0.
            if (moved.equals(ordering.getFavoriteIdToMoveAfter())) {
                continue;
            }
            // moved is an Integer, so remove drops that element rather than the element at that
            // index. The anchor is looked up after the removal, so its index already reflects the
            // gap. For example, order 10, 11, 12 with "move 10 after 12": removal gives 11, 12; 12
            // sits at 1; 10 is inserted at 2, giving 11, 12, 10.
            order.remove(moved);
            order.add(ordering.getFavoriteIdToMoveAfter() == -1 ? 0
                : order.indexOf(ordering.getFavoriteIdToMoveAfter()) + 1, moved);
        }
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // Every favorite of the owner is rewritten with positions 0, 1, 2 and so on and scheduled
        // as an UPDATE, even when its position is unchanged. An empty list of orderings therefore
        // just closes any gaps in the numbering.
        for (int position = 0; position < order.size(); position++) {
            query("UPDATE favorites SET position = ?1 WHERE id = ?2", 0, position, order.get(position)).executeUpdate();
            tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.UPDATE, order.get(position));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByUser(IAuthenticatedUser serviceProcessUser, Integer userId) {
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can delete all favorites for a user");
        }
        // The rows are read before the delete, so their ids and targets are still known for
        // scheduling.
        List<IFavorite> deleted = favorites("WHERE user_id = ?1", 0, userId);
        query("DELETE FROM favorites WHERE user_id = ?1", 0, userId).executeUpdate();
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (IFavorite favorite : deleted) {
            tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.DELETE, favorite.getId());
        }
        // addFavorite keeps one favorite per user and target, and the tracker drops a repeated
        // update, so each target is scheduled once.
        for (IFavorite favorite : deleted) {
            scheduleTarget(tracker, favorite.getType(), favorite.getTargetId());
        }
    }

    /**
     * Renames the label of every favorite of the item, as when the item itself is renamed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setNameByTypeAndUseableId(IAuthenticatedUser user, ContentType type, int targetId, String name) {
        // Matches every user's favorite of the item, on any site, and writes the same label to all
        // of them.
        String typeName = typeName(type);
        List<Integer> ids = ints(query("SELECT id FROM favorites WHERE useable_type = ?1 AND useable_id = ?2", 0,
            typeName, targetId).getResultList());
        // An item with no favorites means no update and no indexing.
        if (ids.isEmpty()) {
            return;
        }
        // TypedParameterValue fixes the SQL type of the label as a string, which holds even when
        // name is null. Only the favorites are reindexed here, not the item.
        query("UPDATE favorites SET label = ?1 WHERE id IN (?2)", 0, new TypedParameterValue(StandardBasicTypes.STRING, name), ids).executeUpdate();
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (Integer id : ids) {
            tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        }
    }

    /**
     * Shared by both add methods; the callers have already settled which user owns the favorite.
     */
    private void addFavorite(IUser user, ContentType type, int targetId, String luid, String name,
                             boolean overwriteExisting) {
        String typeName = typeName(type);
        // An existing favorite of this user, type and item means no insert; overwriteExisting then
        // decides between relabeling it, with reindexing, and leaving it untouched.
        List<Integer> existing = ints(query("SELECT id FROM favorites WHERE user_id = ?1 AND useable_type = ?2 AND useable_id = ?3",
            0, user.getId(), typeName, targetId).getResultList());
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        if (!existing.isEmpty()) {
            if (overwriteExisting) {
                query("UPDATE favorites SET label = ?1 WHERE id IN (?2)", 0, new TypedParameterValue(StandardBasicTypes.STRING, name), existing).executeUpdate();
                for (Integer id : existing) {
                    tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.UPDATE, id);
                }
            }
            return;
        }
        // New favorites go to the end of the owner's order: positions 0, 1 and 2 give 3, and an
        // owner with no favorites, where MAX is NULL, gets 0.
        Number next = (Number) query("SELECT COALESCE(MAX(position) + 1, 0) FROM favorites WHERE user_id = ?1", 0,
            user.getId()).getSingleResult();
        // INSERT ... RETURNING id yields the generated id as the single result, which is needed to
        // schedule the new favorite. site_id comes from the owner rather than the caller, and
        // created_at is the current time.
        Number id = (Number) query("INSERT INTO favorites (site_id, user_id, useable_type, useable_id, useable_luid, label, "
            + "position, created_at) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8) RETURNING id", 0,
            user.getSiteId(), user.getId(), typeName, targetId, new TypedParameterValue(StandardBasicTypes.STRING, luid),
            new TypedParameterValue(StandardBasicTypes.STRING, name), next.intValue(), new Date()).getSingleResult();
        // A new favorite is scheduled as an UPDATE, the same operation used for changed ones.
        tracker.scheduleForIndexing(SearchIndexEntityType.FAVORITE, IPendingSearchUpdate.IndexOperation.UPDATE, id.intValue());
        scheduleTarget(tracker, type, targetId);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * The favorited item's own search document counts its favorites, so it is reindexed too; a type
     * without a search entity of the same name is not.
     */
    private static void scheduleTarget(IPendingItemsTracker tracker, ContentType type, int targetId) {
        // The two enums are separate types, so they are matched by constant name; ContentType.VIEW
        // schedules the SearchIndexEntityType constant named VIEW when there is one.
        for (SearchIndexEntityType entityType : SearchIndexEntityType.values()) {
            if (entityType.name().equals(type.name())) {
                tracker.scheduleForIndexing(entityType, IPendingSearchUpdate.IndexOperation.UPDATE, targetId);
            }
        }
    }

    /** The content types that can be favorited; any other is refused. */
    private static String typeName(ContentType type) {
        // The returned name is what useable_type stores and what ContentType.fromString reads back
        // when rows are loaded. Queries that filter by type call this first, so an unsupported
        // type fails before the database is touched.
        switch (type) {
            case WORKBOOK:
            case VIEW:
            case DATASOURCE:
            case PROJECT:
            case FLOW:
            case DATAROLE:
            case LENS:
            case METRIC:
            case VIRTUALCONNECTION:
            case VIRTUALCONNECTIONTABLE:
            case COLLECTION:
                return type.name();
            default:
                throw new ForbiddenOperationException(UserErrorCode.USER_CANNOT_FAVORITE_TYPE,
                    "Cannot currently favorite a " + type);
        }
    }

    private IUser targetUser(IAuthenticatedUser actor, int targetUserId, String operation) {
        // The target is loaded with the caller's visibility, so a user the caller cannot see fails
        // here, before the role checks.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(actor, targetUserId));
        verifyActorIsSystemAdminOrSiteAdminOrSelf(actor, user.getId());
        // A site admin passes the first check for any target, so this second check keeps anyone
        // but a system admin to their own site. For example, a site admin of site 3 acting on a
        // user of site 5 is refused here.
        if (!actor.isSystemAdmin() && actor.getSiteId() != user.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User '%s' must be an admin or must apply the requested operation '%s' to self",
                    actor.getName(), operation));
        }
        return user;
    }

    private static void verifyActorIsSystemAdminOrSiteAdminOrSelf(IAuthenticatedUser actor, int targetUserId) {
        // Any one of three conditions passes: system admin, acting on self, or site admin; site
        // membership is left to the caller of this helper.
        if (!actor.isSystemAdmin() && targetUserId != actor.getUserId() && !actor.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
    }

    private static void verifySystemAdmin(IAuthenticatedUser user) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
    }

    private static void verifyAdminOrServiceProcessUser(IAuthenticatedUser user) {
        // Any one of the three roles is enough; site membership is not checked here.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "the calling user must be a system admin, service process user, or site admin");
        }
    }

    private void verifyServiceProcessUser(IAuthenticatedUser user) {
        // Asks the authorization service rather than the user's own flag, unlike
        // getFavoritesForUser and deleteByUser.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
    }

    /** A native query with positional parameters ?1, ?2 ...; a positive limit caps the rows. */
    private Query query(String sql, int limit, Object... params) {
        // Parameters are bound by 1-based position in the order given, so each ?n in the SQL must
        // match the n-th argument; a collection argument fills an IN (?n) list.
        Query query = m_entityManager.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        // A limit of 0 or less leaves the row count open, which callers use for all rows.
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        return query;
    }

    private int count(String sql, Object... params) {
        // The single COUNT(*) value comes back as a Number and is narrowed to int.
        return ((Number) query(sql, 0, params).getSingleResult()).intValue();
    }

    private static List<Integer> ints(List<?> rows) {
        // Single-column results come back as plain values rather than Object[]. The mutable
        // ArrayList matters to orderFavorites, which removes from and inserts into it.
        return rows.stream().map(row -> ((Number) row).intValue()).collect(Collectors.toCollection(ArrayList::new));
    }

    private List<IFavorite> favorites(String where, int limit, Object... params) {
        List<IFavorite> favorites = new ArrayList<>();
        // where holds the whole clause after the table name, including filters and ORDER BY.
        for (Object row : query("SELECT " + COLUMNS + " FROM favorites " + where, limit, params).getResultList()) {
            favorites.add(new StoredFavorite((Object[]) row));
        }
        return favorites;
    }

    /**
     * One row of the favorites table. The target's owner, project and update time are not kept with
     * the favorite; the search documents take them from the target itself.
     */
    static final class StoredFavorite implements IFavorite {
        private final int m_id;
        private final int m_siteId;
        private final int m_ownerId;
        private final ContentType m_type;
        private final int m_targetId;
        private final String m_targetLuid;
        private final String m_targetName;
        private final Integer m_position;
        private final Date m_dateAdded;

        /**
         * Columns are read by index in COLUMNS order. position and created_at may be NULL and stay
         * null, while the other numeric columns are unboxed without a null check.
         */
        StoredFavorite(Object[] row) {
            m_id = ((Number) row[0]).intValue();
            m_siteId = ((Number) row[1]).intValue();
            m_ownerId = ((Number) row[2]).intValue();
            m_type = ContentType.fromString((String) row[3]);
            m_targetId = ((Number) row[4]).intValue();
            m_targetLuid = (String) row[5];
            m_targetName = (String) row[6];
            m_position = row[7] == null ? null : ((Number) row[7]).intValue();
            // The stored timestamp is copied into a new java.util.Date through its millisecond
            // value.
            m_dateAdded = row[8] == null ? null : new Date(((Date) row[8]).getTime());
        }

        @Override
        public int getId() {
            return m_id;
        }

        @Override
        public int getSiteId() {
            return m_siteId;
        }

        @Override
        public ContentType getType() {
            return m_type;
        }

        @Override
        public int getOwnerId() {
            return m_ownerId;
        }

        @Override
        public int getTargetId() {
            return m_targetId;
        }

        @Override
        public String getTargetName() {
            return m_targetName;
        }

        @Override
        public String getTargetLuid() {
            return m_targetLuid;
        }

        @Override
        public String getTargetOwnerName() {
            // Always null, like the four getters below it; see the class comment.
            return null;
        }

        @Override
        public Integer getTargetOwnerId() {
            return null;
        }

        @Override
        public String getParentProjectName() {
            return null;
        }

        @Override
        public Integer getParentProjectId() {
            return null;
        }

        @Override
        public Date getTargetUpdatedAt() {
            return null;
        }

        @Override
        public Integer getPosition() {
            return m_position;
        }

        @Override
        public Date getDateAdded() {
            return m_dateAdded;
        }
    }
}
