/*
 * Service behind the lens operations. It lists, counts and pages lenses, and reads one by id, luid
 * or repository URL. It also reports allowed actions, deletes and moves lenses, changes owners and
 * lists favorites. Most reads fetch ids with native SQL through ids(), then load the entities one
 * by one with loadLenses. User-facing lookups go through requireLens, which reports lenses of
 * other sites as not found, and then check a capability with the authorization service; the
 * methods named for internal operations do neither. Most public methods run in a transaction that
 * joins an open one: read-only for queries, rolling back on any Exception for changes.
 */
package com.elverel.domain.content.lenses.service;

import com.elverel.core.FeatureFlags;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.entity.Lens;
import com.elverel.domain.content.lenses.exceptions.errorcodes.LensErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.vallalor.core.config.IAppConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ask Data lenses, read from the lenses and lens_fields tables. The NLP service creates lenses;
 * this program lists them, checks their permissions, moves them, changes their owner and deletes them.
 */
@Service
public class LensService implements ILensService {
    /**
     * Value of favorites.useable_type that marks a favorite row as a lens.
     */
    private static final String LENS_FAVORITE_TYPE = "Lens";

    @PersistenceContext
    private EntityManager m_entityManager;

    @Autowired
    private IAuthorizationService m_authorizationService;

    private final IAppConfig m_appConfig;

    @Autowired
    public LensService(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    @Override
    public boolean isNLPAskDataLensFavoritingEnabled() {
        // Looked up in the app config on each call rather than cached here.
        return FeatureFlags.isFeatureFlagSet(m_appConfig, "AskDataLensFavoriting");
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountAcrossSites(IAuthenticatedUser user) {
        // Counts across all sites: there is no site filter, and the user is not used.
        return count("SELECT count(*) FROM lenses", null);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesForIdsForInternalOperations(IAuthenticatedUser user, Collection<Integer> ids) {
        // Drops ids that have no row, then loads the rest in ascending id order.
        return loadLenses(getExistingLensIdsForInternalOperations(user, new ArrayList<>(ids)));
    }

    /**
     * Counts the lenses whose id is above lastId, or all lenses when lastId is null.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountForInternalOperations(IAuthenticatedUser user, Integer lastId) {
        // its caller (LensIndexer) passes the site's id
        return lastId == null ? count("SELECT count(*) FROM lenses", null)
                : count("SELECT count(*) FROM lenses WHERE site_id = ?1", lastId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public int getLensesCountInProjects(IAuthenticatedUser user, List<Integer> projectIds) {
        // An empty list returns 0 at once, because IN () is not valid SQL.
        if (projectIds.isEmpty()) {
            return 0;
        }
        // The list bound to ?2 is expanded into the IN clause. count(*) comes back as a Number
        // whose Java type depends on the driver, hence the cast and intValue.
        return ((Number) m_entityManager.createNativeQuery(
                "SELECT count(*) FROM lenses WHERE site_id = ?1 AND project_id IN (?2)")
                .setParameter(1, user.getSiteId()).setParameter(2, projectIds).getSingleResult()).intValue();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesPagedForInternalOperations(IAuthenticatedUser user, Integer lastId, int offset,
            int limit) {
        // its callers (LensIndexer) pass the site's id, then the id to page after
        Query query = m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE site_id = ?1 AND id > ?2 ORDER BY id LIMIT ?3");
        // Binds lastId to site_id and offset to the id lower bound. For example, lastId 7, offset
        // 120 and limit 50 reads up to 50 lenses of site 7 whose id is above 120.
        query.setParameter(1, lastId).setParameter(2, offset).setParameter(3, limit);
        return loadLenses(ids(query));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getExistingLensIdsForInternalOperations(IAuthenticatedUser user, List<Integer> ids) {
        // An empty list returns a fresh empty list without a query.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return ids(m_entityManager.createNativeQuery("SELECT id FROM lenses WHERE id IN (?1) ORDER BY id")
                .setParameter(1, ids));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsForSiteInternalOperations(IAuthenticatedUser user, int siteId, int offset,
            int limit) {
        // Offset paging in id order; rows added or removed between calls can shift later pages.
        return ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE site_id = ?1 ORDER BY id OFFSET ?2 LIMIT ?3")
                .setParameter(1, siteId).setParameter(2, offset).setParameter(3, limit));
    }

    /**
     * The lenses of the user's site that the user can read, by name; the filter may name an owner
     * (ownerId), a project (projectId) or match a name (name).
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public PageOfItems<ILens> getLensesForUser(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrder, PagingParams pagingParams) {
        // A null filter is treated as no filter.
        FilterParams filter = filterParams == null ? FilterParams.EMPTY : filterParams;
        Integer ownerId = filter.getIdValue("ownerId");
        Integer projectId = filter.getIdValue("projectId");
        String name = filter.getMatchValue("name");
        // values.get(i) is bound to placeholder ?(i+1), so each condition appends values.size()
        // right after its add. With owner 4 and name q the SQL reads site_id = ?1 AND owner_id =
        // ?2 AND name ILIKE '%' || ?3 || '%'.
        List<Object> values = new ArrayList<>(Collections.singletonList(user.getSiteId()));
        StringBuilder sql = new StringBuilder("SELECT id FROM lenses WHERE site_id = ?1");
        if (ownerId != null) {
            values.add(ownerId);
            sql.append(" AND owner_id = ?").append(values.size());
        }
        if (projectId != null) {
            values.add(projectId);
            sql.append(" AND project_id = ?").append(values.size());
        }
        if (name != null) {
            values.add(name);
            // ILIKE is PostgreSQL's case-insensitive LIKE. The name is bound as a parameter, but
            // any % or _ inside it still acts as a wildcard.
            sql.append(" AND name ILIKE '%' || ?").append(values.size()).append(" || '%'");
        }
        Query query = m_entityManager.createNativeQuery(sql.append(" ORDER BY name, id").toString());
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(i + 1, values.get(i));
        }
        // Read permission is checked after the query, one authorization call per matching id, so
        // the total and the paging cover only readable lenses.
        List<Integer> ids = ids(query);
        List<Integer> readable = new ArrayList<>();
        for (Integer id : ids) {
            if (canDo(user, id, Cap.read)) {
                readable.add(id);
            }
        }
        // Paging runs on the readable list. With startIndex 10 and maxItems 5 over 12 readable
        // lenses, end is 12, the page holds items 10 and 11, the total is 12, and there are no
        // more pages. A start past the end gives an empty page.
        int start = pagingParams == null || pagingParams.startIndex == null ? 0 : pagingParams.startIndex;
        int size = pagingParams == null || pagingParams.maxItems == null ? readable.size() : pagingParams.maxItems;
        int end = Math.min(readable.size(), start + size);
        List<Integer> page = start < end ? readable.subList(start, end) : new ArrayList<>();
        return new PageOfItems<>(loadLenses(page), readable.size(), end < readable.size());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensByRepositoryURL(IAuthenticatedUser user, String lensId) {
        // If several rows share the URL, the first row returned is used; getLensById then rechecks
        // the site and read permission.
        List<Integer> ids = ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE repository_url = ?1 AND site_id = ?2")
                .setParameter(1, lensId).setParameter(2, user.getSiteId()));
        if (ids.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.LENS_NOT_FOUND, lensId);
        }
        return getLensById(user, ids.get(0));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensById(IAuthenticatedUser user, int lensId) {
        // Existence and site are checked before permission, so a lens of another site yields not
        // found rather than permission denied.
        Lens lens = requireLens(user, lensId);
        verifyPermissions(user, AuthorizableType.LENS, lensId, Cap.read);
        return lens;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public ILens getLensByLuid(IAuthenticatedUser user, String luid) {
        // Compares the luid as text, so the argument must match PostgreSQL's text form of the
        // uuid.
        List<Integer> ids = ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE CAST(luid AS text) = ?1 AND site_id = ?2")
                .setParameter(1, luid).setParameter(2, user.getSiteId()));
        if (ids.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.LENS_NOT_FOUND, luid);
        }
        return getLensById(user, ids.get(0));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Map<ContentAction, Boolean> getLensActions(IAuthenticatedUser user, int lensId) {
        // Called only for its checks: it throws unless the lens is on the user's site and
        // readable.
        getLensById(user, lensId);
        Map<ContentAction, Boolean> actions = new EnumMap<>(ContentAction.class);
        actions.put(ContentAction.DELETE, canDo(user, lensId, Cap.delete));
        actions.put(ContentAction.CHANGE_PROJECT, canDo(user, lensId, Cap.change_hierarchy));
        // This second requireLens gets the instance already loaded in this persistence context.
        actions.put(ContentAction.CHANGE_OWNER, isEffectiveOwner(user, requireLens(user, lensId)));
        actions.put(ContentAction.CHANGE_PERMISSIONS, canDo(user, lensId, Cap.change_permissions));
        return actions;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteLensById(IAuthenticatedUser currentUser, int lensId) throws Exception {
        Lens lens = requireLens(currentUser, lensId);
        verifyPermissions(currentUser, AuthorizableType.LENS, lensId, Cap.delete);
        // The lens's field rows are deleted before the lens, so no lens_fields row is left naming
        // a removed lens. The lenses row itself is deleted at flush.
        m_entityManager.createNativeQuery("DELETE FROM lens_fields WHERE lens_id = ?1")
                .setParameter(1, lensId).executeUpdate();
        m_entityManager.remove(lens);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int deleteLensesByProjectId(IAuthenticatedUser user, int id) throws Exception {
        // Each lens goes through deleteLensById, so every one is checked for delete permission.
        // The first refusal throws, and because the inner call joins this transaction, deletions
        // already made are rolled back.
        List<Integer> lensIds = ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE project_id = ?1 AND site_id = ?2")
                .setParameter(1, id).setParameter(2, user.getSiteId()));
        for (Integer lensId : lensIds) {
            deleteLensById(user, lensId);
        }
        return lensIds.size();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void moveLens(IAuthenticatedUser caller, int lensId, int destProjectId) throws Exception {
        Lens lens = requireLens(caller, lensId);
        verifyPermissions(caller, AuthorizableType.LENS, lensId, Cap.change_hierarchy);
        // Checks run in order: the lens and its change_hierarchy right, then that the destination
        // exists, then write on the destination. Nothing changes unless all pass.
        if (count("SELECT count(*) FROM projects WHERE id = ?1", destProjectId) == 0) {
            throw new NotFoundException(LensErrorCode.LENS_DESTINATION_PROJECT_NOT_FOUND, String.valueOf(destProjectId));
        }
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(caller, AuthorizableType.PROJECT,
                destProjectId, Cap.write)) {
            throw new PermissionDeniedException(LensErrorCode.LENS_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT);
        }
        // No explicit save: the managed entity is written at flush, and @DynamicUpdate limits the
        // UPDATE to project_id.
        lens.setParentProjectId(destProjectId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void transferOwnership(IAuthenticatedUser caller, int fromUserId, int toUserId) {
        // Bulk update limited to the caller's site. It bypasses the persistence context, so a Lens
        // already loaded in this transaction keeps its old owner in memory.
        m_entityManager.createNativeQuery("UPDATE lenses SET owner_id = ?1 WHERE owner_id = ?2 AND site_id = ?3")
                .setParameter(1, toUserId).setParameter(2, fromUserId).setParameter(3, caller.getSiteId())
                .executeUpdate();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public boolean isUserOwner(IAuthenticatedUser user, int userId) {
        // No site filter: true when the id owns a lens on any site.
        return count("SELECT count(*) FROM lenses WHERE owner_id = ?1", userId) > 0;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateLensOwner(IAuthenticatedUser caller, int lensId, int newOwnerId) throws Exception {
        Lens lens = requireLens(caller, lensId);
        // Only an effective owner (see isEffectiveOwner) may reassign; the change is written at
        // flush.
        if (!isEffectiveOwner(caller, lens)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + caller.getUserId() + " may not change the owner of lens " + lensId);
        }
        lens.setOwnerId(newOwnerId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public PageOfItems<FacetResult> getLensOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortParams, PagingParams pageParams) {
        List<FacetResult> facets = new ArrayList<>();
        // One facet per owner on the user's site: id, friendly name and lens count, sorted by
        // name. The filter, sort and paging arguments are not applied, and the page reports every
        // facet with no further pages.
        for (Object row : m_entityManager.createNativeQuery("SELECT l.owner_id, su.friendly_name, count(*) FROM lenses l"
                + " JOIN users u ON u.id = l.owner_id JOIN system_users su ON su.id = u.system_user_id"
                + " WHERE l.site_id = ?1 GROUP BY l.owner_id, su.friendly_name ORDER BY su.friendly_name")
                .setParameter(1, user.getSiteId()).getResultList()) {
            Object[] values = (Object[]) row;
            facets.add(new FacetResult(((Number) values[0]).intValue(), (String) values[1],
                    ((Number) values[2]).intValue()));
        }
        return new PageOfItems<>(facets, facets.size(), false);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<ILens> getLensesForProjectForInternalOperation(IAuthenticatedUser user, int id, int offset,
            int limit) {
        // No site filter; offset paging in id order.
        return loadLenses(ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE project_id = ?1 ORDER BY id OFFSET ?2 LIMIT ?3")
                .setParameter(1, id).setParameter(2, offset).setParameter(3, limit)));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<IContentItem> getLensesByProjectIdsForInternalOperation(IAuthenticatedUser caller,
            Collection<Integer> projectIds, int offset, int pageSize) {
        // Copied into a new list, because a List<ILens> cannot be returned as a List<IContentItem>
        // directly.
        return new ArrayList<>(loadLenses(getLensIdsByProjectIdsForInternalOperation(caller, projectIds, offset, pageSize)));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public void verifyPermissions(IAuthenticatedUser user, AuthorizableType authorizableType, int id, Cap cap) {
        // Passes for a system admin or a holder of the capability; otherwise it throws, naming the
        // user, the capability and the id.
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, authorizableType, id, cap)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " lacks " + cap + " on lens " + id);
        }
    }

    /**
     * Deletes the lenses whose fields come from the datasource, with their fields.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteAllLensesOfTheDatasource(IAuthenticatedUser internalServiceUser, int datasourceId) {
        // DISTINCT, because several field rows from one datasource can name the same lens.
        List<Integer> lensIds = ids(m_entityManager.createNativeQuery(
                "SELECT DISTINCT lens_id FROM lens_fields WHERE published_datasource_id = ?1 AND lens_id IS NOT NULL")
                .setParameter(1, datasourceId));
        if (!lensIds.isEmpty()) {
            // Fields first, then lenses, the same order as deleteLensById; both are bulk native
            // deletes that bypass loaded entities.
            m_entityManager.createNativeQuery("DELETE FROM lens_fields WHERE lens_id IN (?1)")
                    .setParameter(1, lensIds).executeUpdate();
            m_entityManager.createNativeQuery("DELETE FROM lenses WHERE id IN (?1)")
                    .setParameter(1, lensIds).executeUpdate();
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
            int offset, int pageSize) {
        // An empty collection returns an empty list without a query.
        if (projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE site_id = ?1 AND project_id IN (?2) ORDER BY id OFFSET ?3 LIMIT ?4")
                .setParameter(1, siteId).setParameter(2, projectIds).setParameter(3, offset).setParameter(4, pageSize));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<Integer> getLensIdsByProjectIdsForInternalOperation(IAuthenticatedUser caller,
            Collection<Integer> projectIds, int offset, int pageSize) {
        if (projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return ids(m_entityManager.createNativeQuery(
                "SELECT id FROM lenses WHERE project_id IN (?1) ORDER BY id OFFSET ?2 LIMIT ?3")
                .setParameter(1, projectIds).setParameter(2, offset).setParameter(3, pageSize));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public Set<Integer> getFavoriteLensIds(IAuthenticatedUser user) {
        // The HashSet collapses duplicate favorite rows into one id each.
        return new HashSet<>(ids(m_entityManager.createNativeQuery(
                "SELECT useable_id FROM favorites WHERE user_id = ?1 AND useable_type = ?2")
                .setParameter(1, user.getUserId()).setParameter(2, LENS_FAVORITE_TYPE)));
    }

    private List<ILens> loadLenses(List<Integer> ids) {
        List<ILens> lenses = new ArrayList<>();
        for (Integer id : ids) {
            // One find per id, keeping the order of ids. An entity already in the persistence
            // context is returned without a query, and an id with no row adds null.
            lenses.add(m_entityManager.find(Lens.class, id));
        }
        return lenses;
    }

    private boolean canDo(IAuthenticatedUser user, int lensId, Cap cap) {
        return m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, AuthorizableType.LENS, lensId, cap);
    }

    /** An administrator, the lens's owner or a leader of its project (a lens has no transfer_ownership capability). */
    private boolean isEffectiveOwner(IAuthenticatedUser user, Lens lens) {
        // && binds tighter than ||, so the project-leader call runs only for a lens with a
        // project, and only after the three cheaper checks fail.
        return user.isSystemAdmin() || user.isSiteAdmin() || user.getUserId() == lens.getOwnerId()
                || lens.getParentProjectId() != null
                && m_authorizationService.userIsProjectLeaderOfProjects(user, Set.of(lens.getParentProjectId()));
    }

    private Lens requireLens(IAuthenticatedUser user, int lensId) {
        Lens lens = m_entityManager.find(Lens.class, lensId);
        // A lens of another site is reported exactly like a missing one.
        if (lens == null || lens.getSiteId() != user.getSiteId()) {
            throw new NotFoundException(CommonErrorCode.LENS_NOT_FOUND, String.valueOf(lensId));
        }
        return lens;
    }

    private int count(String sql, Integer parameter) {
        Query query = m_entityManager.createNativeQuery(sql);
        // A null parameter skips binding, so only SQL without a placeholder should be passed with
        // null.
        if (parameter != null) {
            query.setParameter(1, parameter);
        }
        return ((Number) query.getSingleResult()).intValue();
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> ids(Query query) {
        List<Integer> ids = new ArrayList<>();
        for (Object id : (List<Object>) query.getResultList()) {
            // Native queries return ids as a Number whose Java type depends on the column and
            // driver; intValue makes them all Integer.
            ids.add(((Number) id).intValue());
        }
        return ids;
    }
}
