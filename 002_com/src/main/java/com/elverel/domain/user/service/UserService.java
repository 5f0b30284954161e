/*
 * Reads, counts, pages and changes site users, which are JPA User entities each joined to a
 * SystemUser, and passes session, preference, refresh-token, capability and SAML work to injected
 * services. Most lookups append a JPQL fragment to USER_SELECT, bind positional parameters in the
 * order given and wrap each entity with view into a UserImpl whose site, group ids and licensing
 * role are fetched through suppliers. Checks that take an authenticated user run after loading:
 * the list form of visible throws on the first user from a foreign site, while visibleOnly drops
 * such users. Paging happens in memory after the full query, either by offset in page or by an id
 * cursor in the cursor form of getUsers. Per-site counts go through countBySite, which seeds every
 * requested site with zero.
 */
package com.elverel.domain.user.service;

import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PageOfItemsWithPagingParamsFields;
import com.elverel.domain.PagingParams;
import com.elverel.domain.PagingParamsWithFields;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.IUserStorageQuota;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserIdentity;
import com.elverel.domain.user.UserImpl;
import com.elverel.domain.user.UserManagementService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.IEncryptionService;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.dao.IGroupUserDao;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks up and keeps the site users (the users table) and their system users. Users of another
 * site are visible to system admins only; the session, token, preference and capability work is
 * passed on to the services that own it.
 */
@Service
public class UserService implements IUserService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserService.class);
    /**
     * Used two ways: bound as a query parameter in some queries and spliced as a quoted literal
     * into JPQL fragments in others.
     */
    private static final String GUEST_NAME = SystemUser.GUEST_NAME;
    /**
     * Every query run by users and user starts here, so fragments must use the aliases u and su.
     * JOIN FETCH loads the system user in the same query, so views and search results read su
     * without a second load. The trailing space lets a fragment starting with WHERE be appended
     * directly.
     */
    private static final String USER_SELECT = "SELECT u FROM User u JOIN FETCH u.systemUser su ";

    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * Not lazy, unlike the services below. It supplies the group ids for views, group membership
     * checks, and the group rows removed when a user is deleted.
     */
    @Autowired
    private IGroupUserDao m_groupUserDao;

    @Autowired
    @Lazy
    private ISiteService m_siteService;

    @Autowired
    @Lazy
    private ISessionService m_sessionService;

    /**
     * Source of all preferences read through pref, and of the suspended-notification and
     * mark-animation settings near the end.
     */
    @Autowired
    @Lazy
    private ISystemUserService m_systemUserService;

    @Autowired
    @Lazy
    private IRefreshTokenService m_refreshTokenService;

    @Autowired
    @Lazy
    private ISiteSAMLConfigurationService m_siteSAMLConfigurationService;

    /**
     * Used only by calculatePasswordHash, which validateUser calls with the stored salt.
     */
    @Autowired
    @Lazy
    private IEncryptionService m_encryptionService;

    @Autowired
    @Lazy
    private IUserCapabilityService m_userCapabilityService;

    /**
     * Called only from the third supplier handed to UserImpl in view, so a licensing lookup
     * happens only when that supplier is invoked.
     */
    @Autowired
    @Lazy
    private ILicensingRoleService m_licensingRoleService;

    /**
     * Gives the default language and locale codes used when a system user has no preference for
     * them.
     */
    @Autowired
    @Lazy
    private IInternationalizationService m_i18nService;

    // ---- queries and views -------------------------------------------------------------------

    private List<User> users(String where, Object... params) {
        // Parameters bind by position from 1, so the i-th vararg fills ?(i+1), and the varargs
        // must come in the same order as the numbers in the fragment. For example, users("WHERE
        // u.siteId = ?1 AND su.id = ?2", 5, 9) binds 5 to ?1 and 9 to ?2.
        TypedQuery<User> query = m_entityManager.createQuery(USER_SELECT + where, User.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }

    /**
     * Returns the first row or null instead of calling getSingleResult, so zero or several rows
     * never throw. Which row comes first depends on the fragment's ORDER BY, and many callers give
     * none.
     */
    private User user(String where, Object... params) {
        List<User> found = users(where, params);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Binds parameters the same way as users. getSingleResult fits here because a COUNT query
     * yields exactly one row, even when nothing matches.
     */
    private long count(String jpql, Object... params) {
        TypedQuery<Long> query = m_entityManager.createQuery(jpql, Long.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getSingleResult();
    }

    /**
     * Null in gives null out. The site and user ids are copied into locals so the suppliers
     * capture plain ints rather than the entity. The site, the group ids and the max licensing
     * role are fetched from their services only when UserImpl invokes a supplier, not while the
     * view is built.
     */
    private IUser view(User user) {
        if (user == null) {
            return null;
        }
        int siteId = user.getSiteId();
        int userId = user.getId();
        return new UserImpl(user, () -> m_siteService.getSite(siteId),
            () -> m_groupUserDao.getGroupsForUser(siteId, userId).stream().map(Group::getId).collect(Collectors.toList()),
            () -> m_licensingRoleService.getMaxLicensingRoleForUser(userId));
    }

    /**
     * Keeps the order of the input collection, so any ORDER BY in the query carries over to the
     * views.
     */
    private List<IUser> views(Collection<User> users) {
        return users.stream().map(this::view).collect(Collectors.toList());
    }

    /**
     * Null paging parameters or null fields mean start at 0 and take everything, and negative
     * values clamp to 0. With 10 items, startIndex 8 and maxItems 5, from is 8 and to is min(13,
     * 10) = 10, so 2 items come back with total 10 and a false flag, since nothing follows. The
     * long sum keeps a maxItems of Integer.MAX_VALUE from overflowing. The sublist is copied so
     * the page does not keep a view of the full list.
     */
    private static <T> PageOfItems<T> page(List<T> all, PagingParams pagingParams) {
        int start = pagingParams == null || pagingParams.startIndex == null ? 0 : Math.max(0, pagingParams.startIndex);
        int max = pagingParams == null || pagingParams.maxItems == null ? all.size() : Math.max(0, pagingParams.maxItems);
        int from = Math.min(start, all.size());
        int to = (int) Math.min((long) from + max, all.size());
        return new PageOfItems<>(new ArrayList<>(all.subList(from, to)), all.size(), to < all.size());
    }

    /**
     * A null set excludes both the guest and hidden users, the same as an empty set. Each fragment
     * begins with AND, so the result must follow a WHERE clause. A null hidden column counts as
     * not hidden.
     */
    private static String excludeFilters(EnumSet<UsersFilter> filters) {
        StringBuilder where = new StringBuilder();
        if (filters == null || !filters.contains(UsersFilter.INCLUDE_GUEST)) {
            where.append(" AND su.name <> '").append(GUEST_NAME).append("'");
        }
        if (filters == null || !filters.contains(UsersFilter.INCLUDE_HIDDEN_USERS)) {
            where.append(" AND (u.hidden IS NULL OR u.hidden = false)");
        }
        return where.toString();
    }

    /**
     * Drops system users whose adminLevel is DB_ADMIN_FULL or more. A null adminLevel counts as a
     * non-admin, and false yields an empty fragment.
     */
    private static String adminFilter(boolean excludeAdmins) {
        return excludeAdmins ? " AND (su.adminLevel IS NULL OR su.adminLevel < " + ISystemUser.DB_ADMIN_FULL + ")" : "";
    }

    /**
     * Built fresh from the enum on each call and bound as the IN list for ?2 in the admin counts
     * and lookups.
     */
    private static List<Integer> siteAdminRoleIds() {
        List<Integer> ids = new ArrayList<>();
        for (SiteRole role : SiteRole.values()) {
            if (role.isSiteAdmin()) {
                ids.add(role.getId());
            }
        }
        return ids;
    }

    /** Users of another site than the caller's are visible to system admins only. */
    private IUser visible(IAuthenticatedUser authenticatedUser, IUser user)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A null user, a null authenticated user, a system admin and a service process user all
        // pass without comparing sites, and the same user is returned.
        if (user != null && authenticatedUser != null && !authenticatedUser.isSystemAdmin()
                && !authenticatedUser.isServiceProcessUser() && user.getSiteId() != authenticatedUser.getSiteId()) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException(
                "User " + user.getId() + " is not visible to user " + authenticatedUser.getUserId());
        }
        return user;
    }

    /**
     * Checks every user and throws on the first one from another site, so a single foreign user
     * fails the whole list instead of being dropped. The list passed in is returned as it is.
     */
    private List<IUser> visible(IAuthenticatedUser authenticatedUser, List<IUser> users)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        for (IUser user : users) {
            visible(authenticatedUser, user);
        }
        return users;
    }

    /**
     * The same exemptions as visible, but a foreign user is filtered out rather than refused. When
     * exempt, the same list is returned; otherwise a new filtered list is.
     */
    private List<IUser> visibleOnly(IAuthenticatedUser authenticatedUser, List<IUser> users) {
        if (authenticatedUser == null || authenticatedUser.isSystemAdmin() || authenticatedUser.isServiceProcessUser()) {
            return users;
        }
        return users.stream().filter(u -> u.getSiteId() == authenticatedUser.getSiteId()).collect(Collectors.toList());
    }

    /**
     * Unwraps the ids into plain ints for IN parameters, keeping their order.
     */
    private static List<Integer> ints(Collection<SystemUserId> ids) {
        return ids.stream().map(SystemUserId::getValue).collect(Collectors.toList());
    }

    /**
     * A null id skips the service and yields null, which the language, locale and time-zone
     * getters treat as no preference.
     */
    private IUserPref pref(SystemUserId systemUserId) {
        return systemUserId == null ? null : m_systemUserService.getUserPref(systemUserId);
    }

    // ---- sessions ----------------------------------------------------------------------------

    @Override
    public ISession getSessionInfoFromCookie(String sessionID) throws MissingDataException {
        // Passes null as the second argument of the session service's lookup.
        return m_sessionService.getSessionInfoFromCookie(sessionID, null);
    }

    @Override
    public void updateSessionAccessTime(IAuthenticatedUser authenticatedUser) {
        m_sessionService.updateSessionAccessTime(authenticatedUser);
    }

    @Override
    public void updateVizqlDataForSession(ISession session) {
        m_sessionService.updateVizqlDataForSession(session);
    }

    /**
     * The arguments are swapped on purpose: removeGoogleTabsRouting takes the vizql session id
     * first and the other session id second. The removed key it returns is discarded.
     */
    @Override
    public void deleteVizqlSessionInfo(String tableauSessionId, String vizqlSessionId) {
        removeGoogleTabsRouting(vizqlSessionId, tableauSessionId);
    }

    @Override
    public String removeGoogleTabsRouting(String vizqlSessionId, String wgSessionId) {
        // The session is found by the second argument. No session, or a session without vizql
        // data, yields null and writes nothing.
        ISession session = m_sessionService.findBySessionId(wgSessionId);
        if (session == null || session.getVizqlData() == null) {
            return null;
        }
        String removedKey = null;
        // Removes every googleTabs entry whose value equals vizqlSessionId, through the iterator,
        // so the map can change during the loop. If several entries match, the key returned is the
        // last one removed. A null vizqlSessionId matches nothing.
        Iterator<Map.Entry<String, String>> entries = session.getVizqlData().googleTabs.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (vizqlSessionId != null && vizqlSessionId.equals(entry.getValue())) {
                removedKey = entry.getKey();
                entries.remove();
            }
        }
        // The session is saved only when an entry was removed, so a call that matches nothing
        // writes nothing.
        if (removedKey != null) {
            m_sessionService.updateVizqlDataForSession(session);
        }
        return removedKey;
    }

    @Override
    public void createTrustedSessionForUser(String trustTicket, IUser user) throws Exception {
        // user must not be null, since getId is read for the log line before the session is
        // created. The session is created from the user's id with the flag set to true.
        LOGGER.debug("Creating a trusted session for user {} from a trusted ticket", user.getId());
        m_sessionService.createSessionForUser(user.getId(), true);
    }

    @Override
    public void clearEphemeralKeychainForSession(String trustTicket) {
        m_sessionService.clearEphemeralKeychainForSession(trustTicket);
    }

    // ---- site users --------------------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getAllSiteUsers(Integer siteId, boolean excludeAdmins) {
        // Orders by system user name. Unlike the overload taking filters, guest and hidden users
        // are not excluded here; only admins can be, through adminFilter.
        return views(users("WHERE u.siteId = ?1" + adminFilter(excludeAdmins) + " ORDER BY su.name", siteId));
    }

    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IUser> getSiteUsers(Integer siteId, boolean excludeAdmins, PagingParams pagingParams) {
        // The whole site is loaded and then paged in memory, so the total in the page is the full
        // count of matching users.
        return page(getAllSiteUsers(siteId, excludeAdmins), pagingParams);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getAllSiteUsers(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Every loaded user is on siteId, so the visibility check either passes for all of them or
        // throws on the first, when the caller is a non-admin from another site. An empty site
        // never throws.
        return visible(authUser, views(users("WHERE u.siteId = ?1" + excludeFilters(filters) + " ORDER BY su.name", siteId)));
    }

    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IUser> getSiteUsers(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters,
            PagingParams pagingParams) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Pages the checked list in memory; the check runs before paging, so it covers every user
        // of the site, not only the requested page.
        return page(getAllSiteUsers(authUser, siteId, filters), pagingParams);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getSiteUserIdsForSystemUserIds(IAuthenticatedUser authenticatedUser,
            Collection<Integer> systemUserIds, int siteId, int limit) {
        // This overload ignores authenticatedUser and queries the siteId argument, with results in
        // user id order and cut at limit. Null or empty input returns early, so no query is sent
        // with an empty IN list.
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return Collections.emptyList();
        }
        return m_entityManager.createQuery(
                "SELECT u.id FROM User u WHERE u.siteId = ?1 AND u.systemUser.id IN ?2 ORDER BY u.id", Integer.class)
            .setParameter(1, siteId).setParameter(2, systemUserIds).setMaxResults(limit).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getSiteUserIdsForSystemUserIds(IAuthenticatedUser authenticatedUser,
            Collection<SystemUserId> systemUserIds, SystemUserId startId, int maxItems) {
        // Unlike the int overload, the site comes from the caller and paging is keyset paging on
        // the system user id: only system user ids greater than startId, with null treated as 0.
        // The returned values are site user ids ordered by system user id, so the next call
        // resumes from a system user id. For example, system ids {3, 7, 9} with startId 3 and
        // maxItems 1 return the site user of system user 7.
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return Collections.emptyList();
        }
        return m_entityManager.createQuery(
                "SELECT u.id FROM User u WHERE u.siteId = ?1 AND u.systemUser.id IN ?2 AND u.systemUser.id > ?3"
                + " ORDER BY u.systemUser.id", Integer.class)
            .setParameter(1, authenticatedUser.getSiteId()).setParameter(2, ints(systemUserIds))
            .setParameter(3, startId == null ? 0 : startId.getValue()).setMaxResults(maxItems).getResultList();
    }

    /**
     * Every requested site is first put with 0, so sites without matching users still get an
     * entry, and the LinkedHashMap keeps the input order. Duplicate site ids collapse into one
     * key. The where fragment must begin with AND. extra is bound to ?2 only when it is not null,
     * so a fragment that uses ?2 must come with a non-null extra. COUNT arrives as a Number and is
     * narrowed with intValue. Empty input returns an empty map without a query.
     */
    private Map<Integer, Integer> countBySite(List<Integer> siteIds, String where, Object extra) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            return counts;
        }
        for (Integer siteId : siteIds) {
            counts.put(siteId, 0);
        }
        TypedQuery<Object[]> query = m_entityManager.createQuery(
            "SELECT u.siteId, COUNT(u) FROM User u JOIN u.systemUser su WHERE u.siteId IN ?1" + where + " GROUP BY u.siteId",
            Object[].class).setParameter(1, siteIds);
        if (extra != null) {
            query.setParameter(2, extra);
        }
        for (Object[] row : query.getResultList()) {
            counts.put((Integer) row[0], ((Number) row[1]).intValue());
        }
        return counts;
    }

    private static String unlicensedFilter(boolean excludeUnlicensed) {
        // The UNLICENSED id is inlined into the JPQL, so this fragment takes no parameter and does
        // not disturb the numbering of ?2.
        return excludeUnlicensed ? " AND u.siteRoleId <> " + SiteRole.UNLICENSED.getId() : "";
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getUsersCount(List<Integer> siteIds, boolean excludeUnlicensedUsers) {
        // The guest is always left out here; hidden users are counted.
        return countBySite(siteIds, " AND su.name <> '" + GUEST_NAME + "'" + unlicensedFilter(excludeUnlicensedUsers), null);
    }

    @Override
    @Transactional(readOnly = true)
    public int getCountBySite(Integer siteId, boolean excludeAdministrators, boolean excludeUnlicensed) {
        // Reads the entry seeded with 0, so a site without users yields 0 rather than a missing
        // value.
        return countBySite(Collections.singletonList(siteId), " AND su.name <> '" + GUEST_NAME + "'"
            + adminFilter(excludeAdministrators) + unlicensedFilter(excludeUnlicensed), null).get(siteId);
    }

    @Override
    @Transactional(readOnly = true)
    public int getSiteAdminCount(int siteId) {
        // Counts through the list overload below, so the guest and hidden users are counted when
        // their role is a site admin role.
        return getSiteAdminCount(Collections.singletonList(siteId)).get(siteId);
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getSiteAdminCount(List<Integer> siteIds) {
        // Only role membership filters here; no guest or hidden exclusion is applied.
        return countBySite(siteIds, " AND u.siteRoleId IN ?2", siteAdminRoleIds());
    }

    @Override
    @Transactional(readOnly = true)
    public int getSiteAdminCount(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters) {
        return getSiteAdminCount(authUser, Collections.singletonList(siteId), filters).get(siteId);
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getSiteAdminCount(IAuthenticatedUser authUser, List<Integer> siteIds,
            EnumSet<UsersFilter> filters) {
        // authUser is not used. The exclusions from filters follow the IN ?2 role list, and extra
        // binds that list.
        return countBySite(siteIds, " AND u.siteRoleId IN ?2" + excludeFilters(filters), siteAdminRoleIds());
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getLicensedUserCountsBySites(IAuthenticatedUser authenticatedUser, List<Integer> siteIds) {
        // An empty filter set behaves like null in excludeFilters, so the guest and hidden users
        // are left out of these licensed counts.
        return getUserCountByTieredSiteRoleForSites(authenticatedUser, siteIds, EnumSet.noneOf(UsersFilter.class));
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getUserCountByTieredSiteRoleForSites(IAuthenticatedUser authUser, List<Integer> siteIds,
            EnumSet<UsersFilter> filters) {
        // Licensed roles are the enum values whose isLicensed is true, bound as the IN list ?2.
        List<Integer> licensedRoles = new ArrayList<>();
        for (SiteRole role : SiteRole.values()) {
            if (role.isLicensed()) {
                licensedRoles.add(role.getId());
            }
        }
        return countBySite(siteIds, " AND u.siteRoleId IN ?2" + excludeFilters(filters), licensedRoles);
    }

    @Override
    @Transactional(readOnly = true)
    public int getUserCountForSite(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters) {
        // A site without users reads the seeded 0.
        return getUserCountForSites(authUser, Collections.singletonList(siteId), filters).get(siteId);
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Integer> getUserCountForSites(IAuthenticatedUser authUser, List<Integer> siteIds,
            EnumSet<UsersFilter> filters) {
        // No role or admin condition applies; only the guest and hidden exclusions that filters do
        // not lift.
        return countBySite(siteIds, excludeFilters(filters), null);
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getSiteUser(int siteId, int systemUserId) {
        // The second argument is the system user id, matched against su.id. No ORDER BY, so if
        // several rows matched, the first returned would win.
        return view(user("WHERE u.siteId = ?1 AND su.id = ?2", siteId, systemUserId));
    }

    /** The user name is either the LUID of a site user or the name of the system user. */
    @Override
    @Transactional(readOnly = true)
    public IUser getSiteUser(String userName, ISystemUser systemUser) {
        // The LUID must belong to this system user as well. The fallback compares the name with
        // exact case, unlike getUserByName, and is not limited to one site, so the user with the
        // lowest id among this system user's site users of that name is returned.
        User byLuid = user("WHERE u.luid = ?1 AND su.id = ?2", userName, systemUser.getId());
        if (byLuid != null) {
            return view(byLuid);
        }
        List<User> byName = users("WHERE su.id = ?1 AND su.name = ?2 ORDER BY u.id", systemUser.getId(), userName);
        return byName.isEmpty() ? null : view(byName.get(0));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getSiteUser(IAuthenticatedUser authenticatedUser, int siteId, SystemUserId systemUserId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // systemUserId must not be null, since its value is read before the lookup.
        return visible(authenticatedUser, getSiteUser(siteId, systemUserId.getValue()));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getSiteUser(IAuthenticatedUser authenticatedUser, String siteUrlNamespace, SystemUserId systemUserId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // An unknown namespace yields null before any visibility check.
        ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        return site == null ? null : getSiteUser(authenticatedUser, site.getId(), systemUserId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsers(IAuthenticatedUser authenticatedUser, Collection<Integer> siteUserIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        return getUsersByIds(authenticatedUser, siteUserIds);
    }

    @Override
    @Transactional(readOnly = true)
    public void verifyUserIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds) {
        // Null or empty input returns without checking. The count of matching rows on the caller's
        // site is compared with the number of distinct ids, so duplicates in the input do not
        // cause a failure. For example, [4, 4, 9] with both users on the site counts 2 against 2
        // distinct and passes; if 9 is on another site, the count is 1 and
        // IllegalArgumentException is thrown.
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        long onSite = count("SELECT COUNT(u) FROM User u WHERE u.siteId = ?1 AND u.id IN ?2",
            authenticatedUser.getSiteId(), new ArrayList<>(userIds));
        if (onSite != new java.util.HashSet<>(userIds).size()) {
            throw new IllegalArgumentException("Some user ids do not belong to site " + authenticatedUser.getSiteId());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsersByName(int siteId, Collection<String> usernames) {
        if (usernames == null || usernames.isEmpty()) {
            return Collections.emptyList();
        }
        // Names match with exact case. No order is set; names without a user on the site are
        // absent, and a name shared by system users in several domains can give several users.
        return views(users("WHERE u.siteId = ?1 AND su.name IN ?2", siteId, usernames));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsersForSystemUserIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds) {
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Uses the caller's site, not a site argument, and performs no visibility check.
        return views(users("WHERE u.siteId = ?1 AND su.id IN ?2", authenticatedUser.getSiteId(), ints(systemUserIds)));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserByNameAndDomainId(String userName, Integer domainId, Integer siteId) {
        // The name matches with exact case, alongside the domain id and the site.
        return view(user("WHERE u.siteId = ?1 AND su.name = ?2 AND su.domain.id = ?3", siteId, userName, domainId));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserByNameAndDomainId(IAuthenticatedUser authenticatedUser, String userName, Integer domainId,
            Integer siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The lookup runs without any check, and visible then refuses a user from another site
        // unless the caller is exempt.
        return visible(authenticatedUser, getUserByNameAndDomainId(userName, domainId, siteId));
    }

    /** The name may be qualified by the domain's short name (DOMAIN\name). */
    @Override
    @Transactional(readOnly = true)
    public IUser getUserByName(String userName, Integer siteId, boolean excludeAdministrators) {
        if (userName == null) {
            return null;
        }
        // Splits only at the first backslash, and both parts compare case-insensitively. For
        // example, "SALES\ann" looks for the name "ann" in a domain whose short name is "SALES".
        // Without a backslash, rows are ordered by domain id, so when the same name exists in
        // several domains, the one with the lowest domain id wins.
        int slash = userName.indexOf('\\');
        List<User> found = slash < 0
            ? users("WHERE u.siteId = ?1 AND LOWER(su.name) = LOWER(?2)" + adminFilter(excludeAdministrators)
                + " ORDER BY su.domain.id", siteId, userName)
            : users("WHERE u.siteId = ?1 AND LOWER(su.name) = LOWER(?2) AND LOWER(su.domain.shortName) = LOWER(?3)"
                + adminFilter(excludeAdministrators), siteId, userName.substring(slash + 1), userName.substring(0, slash));
        return found.isEmpty() ? null : view(found.get(0));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserByName(IAuthenticatedUser authenticatedUser, String userName, Integer siteId,
            boolean excludeAdministrators) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Loads first and then checks, so the caller gets an exception rather than null for a user
        // of another site.
        return visible(authenticatedUser, getUserByName(userName, siteId, excludeAdministrators));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public IUser updateUser(IUser user) {
        // When the view carries a User entity, merge copies its state into the persistence context
        // and returns the managed instance, which is written at commit. Otherwise the user is only
        // re-read by id, so nothing from the view is written. An id without a row gives null.
        User entity = user.getStructuralObject() instanceof User
            ? m_entityManager.merge((User) user.getStructuralObject())
            : m_entityManager.find(User.class, user.getId());
        return view(entity);
    }

    // ---- guest -------------------------------------------------------------------------------

    @Override
    public boolean isGuestUserAllowed() {
        // Only the default site's setting is read, whichever site the request is for.
        ISite site = m_siteService.getDefaultSite();
        return site != null && site.isGuestAccessEnabled();
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getGuestUser() {
        // Null when there is no default site.
        ISite site = m_siteService.getDefaultSite();
        return site == null ? null : getGuestUser(site.getId());
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getGuestUser(Integer siteId) {
        // The guest is the site user whose system user name equals GUEST_NAME exactly.
        return view(user("WHERE u.siteId = ?1 AND su.name = ?2", siteId, GUEST_NAME));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getGuestUser(String siteLuid) {
        // An unknown LUID yields null.
        ISite site = m_siteService.getSiteByLuid(siteLuid);
        return site == null ? null : getGuestUser(site.getId());
    }

    @Override
    @Transactional(readOnly = true)
    public IUser validateUser(Integer siteId, String userNameExplicit, String password) {
        // Lookup goes through getUserByName, so the name is case-insensitive, may carry a domain
        // short name and includes administrators. The guest never validates, and a null password
        // returns null before hashing.
        IUser user = getUserByName(userNameExplicit, siteId, false);
        if (user == null || user.isGuest() || password == null) {
            return null;
        }
        ISystemUser systemUser = user.getSystemUser();
        String hash = calculatePasswordHash(password, systemUser.getSalt());
        // The password is hashed with the stored salt and compared with the stored hash; a
        // mismatch or a null hash returns null rather than throwing.
        return hash != null && hash.equals(systemUser.getHashedPassword()) ? user : null;
    }

    // ---- lookups by id and luid --------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForId(Integer userId) {
        // A null id returns null without a query; find also gives null when no row exists.
        return userId == null ? null : view(m_entityManager.find(User.class, userId));
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<IUser> getUsersForIds(Collection<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Users of any site, ordered by id. The ids are copied into a list for the IN parameter;
        // duplicates collapse and unknown ids are absent.
        return views(users("WHERE u.id IN ?1 ORDER BY u.id", new ArrayList<>(userIds)));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForLuid(String luid, ISite site) {
        // site must not be null, since its id is read for the query.
        return view(user("WHERE u.luid = ?1 AND u.siteId = ?2", luid, site.getId()));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForId(IAuthenticatedUser authenticatedUser, Integer userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Loads by id first and then refuses a user of another site unless the caller is exempt.
        return visible(authenticatedUser, getUserForId(userId));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUser(IAuthenticatedUser authenticatedUser, int userId) {
        // The query itself limits the lookup to the caller's site, so an id from another site
        // yields null instead of an exception.
        return view(user("WHERE u.id = ?1 AND u.siteId = ?2", userId, authenticatedUser.getSiteId()));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForLuid(IAuthenticatedUser authenticatedUser, String luid, int siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The check runs only after loading, so a siteId other than the caller's throws for a
        // non-admin whenever that LUID exists there.
        return visible(authenticatedUser, view(user("WHERE u.luid = ?1 AND u.siteId = ?2", luid, siteId)));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForLuid(IAuthenticatedUser authenticatedUser, String luid)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The caller's own site is passed, so the check cannot throw for a found user.
        return getUserForLuid(authenticatedUser, luid, authenticatedUser.getSiteId());
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserByLuid(IAuthenticatedUser authenticatedUser, String luid) {
        // Limited to the caller's site by the query; a LUID from elsewhere gives null, never an
        // exception.
        return view(user("WHERE u.luid = ?1 AND u.siteId = ?2", luid, authenticatedUser.getSiteId()));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserBySiteAndUserId(IAuthenticatedUser authenticatedUser, Integer userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The query already limits the result to the caller's site, so a found user is always on
        // that site and the check passes.
        return visible(authenticatedUser, view(user("WHERE u.id = ?1 AND u.siteId = ?2", userId, authenticatedUser.getSiteId())));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserForAdmins(IAuthenticatedUser authenticatedUser, Integer siteId, Integer userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The role gate runs first. A site admin who passes it is still refused by visible when
        // siteId is not the admin's own site and the user exists there.
        if (!authenticatedUser.isSystemAdmin() && !authenticatedUser.isSiteAdmin()) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException("Only administrators may look up this user");
        }
        return visible(authenticatedUser, view(user("WHERE u.id = ?1 AND u.siteId = ?2", userId, siteId)));
    }

    @Override
    @Transactional(readOnly = true)
    public IUser getUserByCustomizedViewUserNameAndSiteId(IAuthenticatedUser authenticatedUser,
            String customizedViewUserName, Integer siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The customized view user name is treated as an ordinary user name, resolved
        // case-insensitively with administrators included.
        return getUserByName(authenticatedUser, customizedViewUserName, siteId, false);
    }

    @Override
    @Transactional(readOnly = true)
    public String getCustomizedViewUserName(IAuthenticatedUser authenticatedUser, Integer userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The visibility check applies, so a user from another site throws for a non-admin instead
        // of yielding null.
        IUser user = getUserForId(authenticatedUser, userId);
        return user == null ? null : user.getQualifiedName();
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<IUser> getUsersForIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The checked result is a new list in id order; one user from another site fails the whole
        // call.
        return visible(authenticatedUser, new ArrayList<>(getUsersForIds(userIds)));
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Integer, IUser> getUsersForIdsMap(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Keys follow the id order of getUsersForIds, because the LinkedHashMap keeps insertion
        // order.
        Map<Integer, IUser> byId = new LinkedHashMap<>();
        for (IUser user : getUsersForIds(authenticatedUser, userIds)) {
            byId.put(user.getId(), user);
        }
        return byId;
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsersByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The same users and the same check as getUsersForIds with a caller, returned as a List.
        return visible(authenticatedUser, new ArrayList<>(getUsersForIds(userIds)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsersForLuids(IAuthenticatedUser authenticatedUser, List<String> luids)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        if (luids == null || luids.isEmpty()) {
            return Collections.emptyList();
        }
        // The query restricts the LUIDs to the caller's site, so the check passes for every user
        // found. Unknown LUIDs are simply absent.
        return visible(authenticatedUser, views(users("WHERE u.luid IN ?1 AND u.siteId = ?2", luids, authenticatedUser.getSiteId())));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> findBySystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Gives one user for each site this system user belongs to, ordered by site id. For a
        // caller who is not exempt, users on other sites are dropped rather than refused, despite
        // the declared exception.
        return visibleOnly(authenticatedUser, views(users("WHERE su.id = ?1 ORDER BY u.siteId", systemUserId.getValue())));
    }

    /**
     * startIndex is compared with u.id, not used as an offset. For example, startIndex 40 and
     * maxCount 20 give up to 20 users with ids above 40 in id order, so the next call passes the
     * last id returned. No visibility check runs.
     */
    @Override
    @Transactional(readOnly = true)
    public List<IUser> getUsers(IAuthenticatedUser authenticatedUser, int siteId, int startIndex, int maxCount) {
        // the search index pages by id (UserIndexer): the users after startIndex's id
        return m_entityManager.createQuery(USER_SELECT + "WHERE u.siteId = ?1 AND u.id > ?2 ORDER BY u.id", User.class)
            .setParameter(1, siteId).setParameter(2, startIndex).setMaxResults(maxCount).getResultList()
            .stream().map(this::view).collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getExistingUserIds(IAuthenticatedUser authenticatedUser, List<Integer> userIds) {
        // Ids that exist on any site, in ascending order; duplicates in the input appear once, and
        // the caller is not used.
        if (userIds == null || userIds.isEmpty()) {
            return Collections.emptyList();
        }
        return m_entityManager.createQuery("SELECT u.id FROM User u WHERE u.id IN ?1 ORDER BY u.id", Integer.class)
            .setParameter(1, userIds).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public long getAllUsersCount(IAuthenticatedUser authenticatedUser) {
        // Counts users on all sites, excluding rows of the guest system user and including hidden
        // users.
        return count("SELECT COUNT(u) FROM User u JOIN u.systemUser su WHERE su.name <> ?1", GUEST_NAME);
    }

    @Override
    @Transactional(readOnly = true)
    public int getAllUsersCount(IAuthenticatedUser authenticatedUser, EnumSet<UsersFilter> filters) {
        // "u.id IS NOT NULL" holds for every row; it only gives the excludeFilters fragments,
        // which begin with AND, a WHERE clause to follow. The count spans all sites and is
        // narrowed to int.
        return (int) count("SELECT COUNT(u) FROM User u JOIN u.systemUser su WHERE u.id IS NOT NULL" + excludeFilters(filters));
    }

    // ---- admins, groups, roles ---------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public List<IUser> getSiteAdmins(IAuthenticatedUser authenticatedUser, Integer siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // If the site has no admins, an empty list comes back without error; otherwise a non-admin
        // caller from another site is refused.
        return visible(authenticatedUser, findAllSiteAdmins(authenticatedUser, siteId));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> findAllSiteAdmins(IAuthenticatedUser authenticatedUser, Integer siteId) {
        // No visibility check and no guest or hidden filter; any user whose role is a site admin
        // role is included, ordered by name.
        return views(users("WHERE u.siteId = ?1 AND u.siteRoleId IN ?2 ORDER BY su.name", siteId, siteAdminRoleIds()));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> findSiteHiddenUsers(IAuthenticatedUser authenticatedUser) {
        // Only users whose hidden flag is exactly true; a null flag is not hidden here, matching
        // how excludeFilters treats it.
        return views(users("WHERE u.siteId = ?1 AND u.hidden = true", authenticatedUser.getSiteId()));
    }

    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IUser> getVisibleUsersByGroupId(IAuthenticatedUser authenticatedUser, Integer groupId,
            PagingParams pagingParams) {
        // Member ids come from the DAO for the caller's site, and an empty group skips the query.
        // Members are sorted by system user name and then paged in memory.
        List<Integer> ids = m_groupUserDao.getUserIdsOfGroupMembers(authenticatedUser.getSiteId(), groupId);
        List<IUser> members = ids.isEmpty() ? new ArrayList<>()
            : views(users("WHERE u.id IN ?1 ORDER BY su.name", ids));
        return page(members, pagingParams);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getVisibleUserIdsByGroups(IAuthenticatedUser authenticatedUser, List<Integer> groupIds) {
        if (groupIds == null || groupIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Only the values of the map returned by the DAO are used. The TreeSet removes duplicates,
        // such as a user in two groups, and sorts the ids in ascending order.
        return new ArrayList<>(new TreeSet<>(m_groupUserDao.getUsersIdsForGroups(authenticatedUser.getSiteId(), groupIds).values()));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean isMemberOfGroup(Integer siteId, int userId, int groupId) {
        // noRollbackFor = Exception.class keeps an exception from this lookup from marking a
        // surrounding transaction for rollback. siteId is unboxed to int when passed on, so it
        // must not be null.
        return isMemberOfGroup_aroundBody78(this, siteId, userId, groupId);
    }

    /**
     * Reads the DAO through the given instance and keeps no state of its own.
     */
    static final boolean isMemberOfGroup_aroundBody78(UserService service, int siteId, int userId, int groupId) {
        return service.m_groupUserDao.isUserMemberOfGroup(siteId, userId, groupId);
    }

    @Override
    public Integer getSiteRoleId(IUser user) {
        // A null user or a user without a site role yields null.
        SiteRole role = user == null ? null : user.getSiteRole();
        return role == null ? null : role.getId();
    }

    /** The highest site role of each system user over the sites they belong to. */
    @Override
    @Transactional(readOnly = true)
    public Map<SystemUserId, SiteRole> getMaxRoleForSystemUsers(IAuthenticatedUser authenticatedUser,
            Collection<SystemUserId> systemUserIds) {
        Map<SystemUserId, SiteRole> highest = new HashMap<>();
        if (systemUserIds != null && !systemUserIds.isEmpty()) {
            for (User user : users("WHERE su.id IN ?1", ints(systemUserIds))) {
                SiteRole role = user.getSiteRole();
                // Builds the map key from the entity's system user id. A role replaces the stored
                // one only when the stored role is not gte the new one, so with equal roles the
                // first one seen stays. System users with no users, or only null roles, get no
                // entry.
                SystemUserId key = SystemUserId.unsafeFromInt(user.getSystemUser().getId());
                if (role != null && (highest.get(key) == null || !highest.get(key).gte(role))) {
                    highest.put(key, role);
                }
            }
        }
        return highest;
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isControllableUser(IAuthenticatedUser authenticatedUser, int userId) {
        // The user is looked up on any site and reduced to its system user id. An unknown id gives
        // false before the role checks.
        IUser user = getUserForId(userId);
        return user != null && isControllableUser(authenticatedUser, user.getSystemUser().getSystemUserId());
    }

    /** System admins control every user; site admins control users of their site who are no system admin. */
    @Override
    @Transactional(readOnly = true)
    public boolean isControllableUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId) {
        if (authenticatedUser.isSystemAdmin()) {
            return true;
        }
        if (!authenticatedUser.isSiteAdmin()) {
            return false;
        }
        // The target must have a user on the admin's own site; a system user without one is not
        // controllable by a site admin.
        IUser user = getSiteUser(authenticatedUser.getSiteId(), systemUserId.getValue());
        return user != null && !user.isSystemAdmin();
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> findAllByNameAcrossAllDomains(String userName) {
        // Case-insensitive on the name across all sites and domains, ordered by site id, with no
        // guest or hidden filter.
        return views(users("WHERE LOWER(su.name) = LOWER(?1) ORDER BY u.siteId", userName));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> findAllByNameAcrossAllDomains(IAuthenticatedUser authenticatedUser, String userName)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // For a caller who is not exempt, users on other sites are dropped, not refused.
        return visibleOnly(authenticatedUser, findAllByNameAcrossAllDomains(userName));
    }

    // ---- licences and deletion ---------------------------------------------------------------

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deactivateUserLicense(IUser user, IUser actingUser) {
        // An unknown user is ignored without error. The role changes on the managed entity and is
        // written at commit, with no merge needed. A null actingUser logs as null.
        User entity = m_entityManager.find(User.class, user.getId());
        if (entity != null) {
            LOGGER.info("User {} unlicensed by user {}", user.getId(), actingUser == null ? null : actingUser.getId());
            entity.setSiteRole(SiteRole.UNLICENSED);
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void reallyActuallyDeleteUser(IPendingItemsTracker pendingChangesTracker, IUser user, IUser actingUser,
            boolean isSystemAdministrator) {
        // A user that no longer exists returns quietly, so a repeated delete does nothing.
        User entity = m_entityManager.find(User.class, user.getId());
        if (entity == null) {
            return;
        }
        // The guard runs before any row is touched, so a refused delete changes nothing.
        if (entity.getSystemUser() != null && entity.getSystemUser().isSystemAdmin() && !isSystemAdministrator) {
            throw new IllegalStateException("Only a system administrator may delete a system administrator");
        }
        // Group rows go first, then the user row, and the search index delete is scheduled only
        // after both. pendingChangesTracker must not be null here, unlike in ensureSiteMembership.
        m_groupUserDao.deleteByUser(user.getSiteId(), user.getId());
        m_entityManager.remove(entity);
        pendingChangesTracker.scheduleForIndexing(SearchIndexEntityType.USER, IPendingSearchUpdate.IndexOperation.DELETE, user.getId());
        LOGGER.info("User {} deleted by user {}", user.getId(), actingUser == null ? null : actingUser.getId());
    }

    // ---- preferences and quota ---------------------------------------------------------------

    @Override
    public IUserPref getUserPref(ISystemUser systemUser) {
        // A null system user yields null without asking the service.
        return systemUser == null ? null : pref(systemUser.getSystemUserId());
    }

    @Override
    public IUserPref getUserPref(SystemUserId systemUserId) {
        return pref(systemUserId);
    }

    @Override
    public List<IUserPref> getUserPrefs(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds) {
        List<IUserPref> prefs = new ArrayList<>();
        // Null preferences are skipped, so the result can be shorter than the input and does not
        // line up with it by position.
        for (SystemUserId id : systemUserIds) {
            IUserPref pref = pref(id);
            if (pref != null) {
                prefs.add(pref);
            }
        }
        return prefs;
    }

    @Override
    @Transactional(readOnly = true)
    public IUserStorageQuota getUserQuota(IUser user) {
        // A null user yields null; otherwise the quota comes from its id.
        return user == null ? null : getUserQuota(user.getId());
    }

    @Override
    @Transactional(readOnly = true)
    public IUserStorageQuota getUserQuota(Integer userId) {
        // Every value is read once, here, and the returned object keeps that snapshot, so later
        // changes to the user or its workbooks are not reflected.
        User user = m_entityManager.find(User.class, userId);
        if (user == null) {
            return null;
        }
        // A null row limit falls back to IUserStorageQuota.DEFAULT_ROW_LIMIT.
        final int rowLimit = user.getRowLimit() == null ? IUserStorageQuota.DEFAULT_ROW_LIMIT : user.getRowLimit();
        // The stored limit is multiplied by 1024 * 1024 as a long, so large limits do not overflow
        // int; for example, 10 becomes 10,485,760. A null limit becomes 0, which percentUsed
        // treats as no limit.
        final long limit = user.getStorageLimit() == null ? 0L : user.getStorageLimit() * 1024L * 1024L;
        final long used = usedStorage(userId);
        final boolean extractsRequired = Boolean.TRUE.equals(user.getExtractsRequired());
        return new IUserStorageQuota() {
            public int rowLimit() {
                return rowLimit;
            }

            public long storageLimit() {
                return limit;
            }

            public long storageUsed() {
                return used;
            }

            public long storageAvailable() {
                // Clamped at 0 when use exceeds the limit: a limit of 100 with 150 used gives 0,
                // not -50.
                return Math.max(0L, limit - used);
            }

            public boolean extractsRequired() {
                return extractsRequired;
            }

            public double percentUsed() {
                // A limit of 0 or less gives 0.0. Otherwise 5,242,880 used of 10,485,760 gives
                // 50.0, and use above the limit gives more than 100.
                return limit <= 0 ? 0.0 : 100.0 * used / limit;
            }

            // The entity loaded in the transaction that built this quota.
            public Object getStructuralObject() {
                return user;
            }
        };
    }

    private long usedStorage(int userId) {
        // Native SQL summing the size column of the workbooks whose owner_id is this user id;
        // COALESCE gives 0 when the user owns none. The result is read as a Number because the
        // numeric type of a native SUM depends on the database and driver.
        Object sum = m_entityManager.createNativeQuery("SELECT COALESCE(SUM(size), 0) FROM workbooks WHERE owner_id = ?1")
            .setParameter(1, userId).getSingleResult();
        return ((Number) sum).longValue();
    }

    @Override
    @Transactional(readOnly = true)
    public long getUsedWorkbookStorage(IAuthenticatedUser authenticatedUser, int userId) {
        // The caller is not used; any user id can be asked for.
        return usedStorage(userId);
    }

    // ---- sites of a user ---------------------------------------------------------------------

    private List<Integer> siteIdsOf(int systemUserId, boolean licensedOnly) {
        // Distinct site ids in no set order. licensedOnly appends the unlicensed exclusion, which
        // takes no parameter.
        return m_entityManager.createQuery("SELECT DISTINCT u.siteId FROM User u WHERE u.systemUser.id = ?1"
                + (licensedOnly ? unlicensedFilter(true) : ""), Integer.class)
            .setParameter(1, systemUserId).getResultList();
    }

    private SortedSet<ISite> sites(Collection<Integer> siteIds) {
        // Sorted case-insensitively by name with null names first, and then by id, so two sites
        // with the same name both stay in the set; a TreeSet drops elements its comparator finds
        // equal.
        SortedSet<ISite> sites = new TreeSet<>(Comparator.comparing(ISite::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))
            .thenComparingInt(ISite::getId));
        for (Integer siteId : siteIds) {
            try {
                // A site that getSite reports as not found is left out instead of failing the
                // whole set.
                sites.add(m_siteService.getSite(siteId));
            } catch (NotFoundException e) {
                // a site deleted since its users were read
            }
        }
        return sites;
    }

    @Override
    @Transactional(readOnly = true)
    public SortedSet<ISite> getSitesWithMembership(ISystemUser systemUser) {
        return sites(siteIdsOf(systemUser.getId(), false));
    }

    @Override
    @Transactional(readOnly = true)
    public SortedSet<ISite> getSitesWithMembership(SystemUserId systemUserId) {
        // systemUserId must not be null, since its value is read for the query.
        return sites(siteIdsOf(systemUserId.getValue(), false));
    }

    /** This server is one pod, so its memberships are all the memberships. */
    @Override
    @Transactional(readOnly = true)
    public SortedSet<ISite> getSitesWithMembershipAcrossAllPods(ISystemUser systemUser) {
        return getSitesWithMembership(systemUser);
    }

    @Override
    @Transactional(readOnly = true)
    public SortedSet<ISite> getSitesWithMembershipAcrossAllPods(SystemUserId systemUserId) {
        return getSitesWithMembership(systemUserId);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<Integer> getSitesWithMembershipForSystemUser(SystemUserId systemUserId) {
        // The TreeSet gives the site ids in ascending order.
        return new TreeSet<>(siteIdsOf(systemUserId.getValue(), false));
    }

    @Override
    @Transactional(readOnly = true)
    public int getSiteMembershipCount(IAuthenticatedUser authenticatedUser) {
        // Counts distinct sites, including those where the caller's system user is unlicensed.
        return siteIdsOf(authenticatedUser.getUser().getSystemUser().getId(), false).size();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getSiteIdsForLicensedUser(IAuthenticatedUser authenticatedUser) {
        // The same site ids, leaving out sites where the user is unlicensed.
        return siteIdsOf(authenticatedUser.getUser().getSystemUser().getId(), true);
    }

    @Override
    @Transactional(readOnly = true)
    public int getAccessibleSiteCount(IAuthenticatedUser authenticatedUser) {
        // System admins get the site service's count of all sites; everyone else gets the number
        // of sites with their own membership.
        return authenticatedUser.isSystemAdmin() ? m_siteService.getSiteCount(authenticatedUser)
            : getSiteMembershipCount(authenticatedUser);
    }

    @Override
    public PageOfItems<ISiteSearchResult> getAccessibleSiteNames(IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams, FilterParams filterParams, List<SortOrderClause> sortOn) {
        // The site service takes filter, sort and paging in a different order from this method's
        // parameters.
        return m_siteService.getSiteNamesForUser(authenticatedUser, filterParams, sortOn, pagingParams);
    }

    @Override
    @Transactional(readOnly = true)
    public Map<SystemUserId, Integer> getSiteCountForSystemUserIds(IAuthenticatedUser authenticatedUser,
            Collection<SystemUserId> systemUserIds) {
        // Unlike countBySite, system users without users are left out rather than given 0. The
        // sites are counted distinctly.
        Map<SystemUserId, Integer> counts = new HashMap<>();
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return counts;
        }
        for (Object[] row : m_entityManager.createQuery("SELECT u.systemUser.id, COUNT(DISTINCT u.siteId) FROM User u"
                + " WHERE u.systemUser.id IN ?1 GROUP BY u.systemUser.id", Object[].class)
                .setParameter(1, ints(systemUserIds)).getResultList()) {
            counts.put(SystemUserId.unsafeFromInt((Integer) row[0]), ((Number) row[1]).intValue());
        }
        return counts;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<SystemUserId, Date> getLastLoginForSystemUserIds(IAuthenticatedUser authenticatedUser,
            Collection<SystemUserId> systemUserIds) {
        // The latest loginAt over all of a system user's sites. A system user whose users have no
        // login time gets a null value; one without users gets no key.
        Map<SystemUserId, Date> logins = new HashMap<>();
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return logins;
        }
        for (Object[] row : m_entityManager.createQuery("SELECT u.systemUser.id, MAX(u.loginAt) FROM User u"
                + " WHERE u.systemUser.id IN ?1 GROUP BY u.systemUser.id", Object[].class)
                .setParameter(1, ints(systemUserIds)).getResultList()) {
            logins.put(SystemUserId.unsafeFromInt((Integer) row[0]), (Date) row[1]);
        }
        return logins;
    }

    // ---- site membership ---------------------------------------------------------------------

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void ensureSiteMembership(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser) {
        // Uses the caller's site and system user, with the tracker passed on.
        ensureSiteMembership(pendingChangesTracker, authenticatedUser.getSiteId(),
            authenticatedUser.getUser().getSystemUser().getId());
    }

    /** A system user without a user on the site gets one, unlicensed. */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void ensureSiteMembership(IPendingItemsTracker pendingChangesTracker, int siteId, int systemUserId) {
        // An existing membership returns at once, so repeated calls create no second user.
        if (user("WHERE u.siteId = ?1 AND su.id = ?2", siteId, systemUserId) != null) {
            return;
        }
        // An unknown system user throws, and rollbackFor = Exception.class rolls the transaction
        // back.
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId);
        if (systemUser == null) {
            throw new IllegalArgumentException("No system user " + systemUserId);
        }
        // Only the site, the system user, the UNLICENSED role and a random UUID as LUID are set;
        // every other field keeps the entity's default.
        User user = new User();
        user.setSiteId(siteId);
        user.setSystemUser(systemUser);
        user.setSiteRole(SiteRole.UNLICENSED);
        user.setLuid(java.util.UUID.randomUUID().toString());
        m_entityManager.persist(user);
        // Indexing is queued only when a tracker is given; the overloads below pass null and so
        // create the user without an index update.
        if (pendingChangesTracker != null) {
            pendingChangesTracker.scheduleForIndexing(SearchIndexEntityType.USER, IPendingSearchUpdate.IndexOperation.UPDATE, user.getId());
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void ensureSiteMembership(IAuthenticatedUser authenticatedUser) {
        // Passes no tracker, so no index update is queued.
        ensureSiteMembership(null, authenticatedUser);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void ensureSiteMembership(SystemUserId systemUserId, Integer siteId) {
        // systemUserId must not be null; no tracker is passed.
        ensureSiteMembership(null, siteId, systemUserId.getValue());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteSiteUserPrefsForAllHiddenSystemAdminUsersOnSite(Integer siteId) {
        // Native bulk delete of the preference rows of users on the site who are hidden and whose
        // system user's admin_level is DB_ADMIN_FULL or more. Visible admins and hidden non-admins
        // keep their rows. A bulk statement bypasses the persistence context, so entities already
        // loaded are not refreshed.
        m_entityManager.createNativeQuery("DELETE FROM site_user_prefs WHERE user_id IN (SELECT u.id FROM users u"
                + " JOIN system_users su ON su.id = u.system_user_id WHERE u.site_id = ?1 AND u.hidden = true"
                + " AND su.admin_level >= ?2)")
            .setParameter(1, siteId).setParameter(2, ISystemUser.DB_ADMIN_FULL).executeUpdate();
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void updateUserLuidsOnSiteUsingAuthUserIdToUserLuidMap(Map<String, String> authUserIdToUserLuid, Integer siteId) {
        // For each auth user id, every user on the site with that id gets the mapped LUID; keys
        // without a match change nothing. The changes are made on managed entities and written at
        // commit.
        for (Map.Entry<String, String> entry : authUserIdToUserLuid.entrySet()) {
            for (User user : users("WHERE u.siteId = ?1 AND su.authUserId = ?2", siteId, entry.getKey())) {
                user.setLuid(entry.getValue());
            }
        }
    }

    @Override
    public Date getDateTimeFromDatabase() {
        // Reads the database clock, not the server's. A Date, including a Timestamp, is returned
        // as it is, and anything else is cast to OffsetDateTime, so another type throws
        // ClassCastException.
        Object now = m_entityManager.createNativeQuery("SELECT CURRENT_TIMESTAMP").getSingleResult();
        return now instanceof Date ? (Date) now : Date.from(((java.time.OffsetDateTime) now).toInstant());
    }

    // ---- names and identities ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public UserIdentity resolveUserIdentity(String userNameOrLUID) {
        // A LUID is searched on all sites. When found, the identity carries the domain's full
        // name, not its short name, plus the system user name.
        User byLuid = user("WHERE u.luid = ?1", userNameOrLUID);
        if (byLuid != null) {
            SystemUser systemUser = byLuid.getSystemUser();
            return new UserIdentity(null, systemUser.getDomain() == null ? null : systemUser.getDomain().getName(),
                systemUser.getName());
        }
        // Not a LUID, so the text is split at the first backslash: "SALES\ann" gives domain
        // "SALES" and name "ann", and text without a backslash gives a null domain. The first
        // constructor argument is null in every case.
        int slash = userNameOrLUID.indexOf('\\');
        return slash < 0 ? new UserIdentity(null, null, userNameOrLUID)
            : new UserIdentity(null, userNameOrLUID.substring(0, slash), userNameOrLUID.substring(slash + 1));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> resolveAndGetUserIdentities(Collection<String> userNamesOrLUIDs, int siteId) {
        List<IUser> found = new ArrayList<>();
        for (String nameOrLuid : userNamesOrLUIDs) {
            // Each entry is tried as a LUID on the site first and then as a name through
            // getUserByName. Unresolved entries are dropped, duplicates give duplicate users, and
            // the order follows the input.
            User byLuid = user("WHERE u.luid = ?1 AND u.siteId = ?2", nameOrLuid, siteId);
            IUser user = byLuid != null ? view(byLuid) : getUserByName(nameOrLuid, siteId, false);
            if (user != null) {
                found.add(user);
            }
        }
        return found;
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> resolveAndGetUserIdentities(IAuthenticatedUser authenticatedUser,
            Collection<String> userNamesOrLUIDs, int siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Refused as a whole when any resolved user is on another site and the caller is not
        // exempt; an empty result never throws.
        return visible(authenticatedUser, resolveAndGetUserIdentities(userNamesOrLUIDs, siteId));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IUser> resolveAndGetUserIdentitiesForDesktopClient(IAuthenticatedUser authenticatedUser,
            List<String> userNames, int siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Identical to resolveAndGetUserIdentities with a caller.
        return resolveAndGetUserIdentities(authenticatedUser, userNames, siteId);
    }

    @Override
    public String getShortDomainName(IUser user) {
        ISystemUser systemUser = user == null ? null : user.getSystemUser();
        // A null user, system user or domain gives null.
        return systemUser == null || systemUser.getDomain() == null ? null : systemUser.getDomain().getShortName();
    }

    @Override
    @Transactional(readOnly = true)
    public String getShortDomainName(Integer userId) {
        // The user is looked up on any site, without a visibility check.
        return getShortDomainName(getUserForId(userId));
    }

    @Override
    public String getShortDomainName(IAuthenticatedUser authenticatedUser) {
        // The caller's user must not be null.
        return getShortDomainName(authenticatedUser.getUser());
    }

    @Override
    public String getFullyQualifiedName(IUser user) {
        ISystemUser systemUser = user == null ? null : user.getSystemUser();
        if (systemUser == null) {
            return null;
        }
        // Local users and users without a domain get the bare name; others get the domain's full
        // name joined by a backslash. getUserByName, by contrast, parses a short name before the
        // backslash.
        return systemUser.isLocalUser() || systemUser.getDomain() == null ? systemUser.getName()
            : constructFullyQualifiedName(systemUser.getDomain().getName(), systemUser.getName());
    }

    @Override
    @Transactional(readOnly = true)
    public String getFullyQualifiedName(Integer userId) {
        return getFullyQualifiedName(getUserForId(userId));
    }

    @Override
    public String getFullyQualifiedName(IAuthenticatedUser authenticatedUser) {
        return getFullyQualifiedName(authenticatedUser.getUser());
    }

    @Override
    public String constructFullyQualifiedName(String domainName, String userName) {
        // A null or empty domain gives the user name alone; "SALES" and "ann" give "SALES\ann".
        return domainName == null || domainName.isEmpty() ? userName : domainName + "\\" + userName;
    }

    @Override
    public String calculatePasswordHash(String password, String salt) {
        return m_encryptionService.calculatePasswordHash(password, salt);
    }

    // ---- search ------------------------------------------------------------------------------

    private List<User> search(IAuthenticatedUser authenticatedUser, FilterParams filterDetails,
            List<SortOrderClause> sortOn, boolean excludeInactive) {
        // The fixed parameters take ?1 and ?2. Each later condition adds its value first and then
        // uses params.size() as its number; for example, with a name and a role set, the name is
        // ?3 and the role ?4, and an id list would be ?5.
        FilterParams filters = filterDetails == null ? FilterParams.EMPTY : filterDetails;
        StringBuilder where = new StringBuilder("WHERE u.siteId = ?1 AND su.name <> ?2");
        List<Object> params = new ArrayList<>();
        params.add(filters.getSiteId(authenticatedUser));
        params.add(GUEST_NAME);
        // the REST API names the user name "username" (PropertiesMapper), the other callers "name"
        String name = filters.getEqualsValue("username") != null ? filters.getEqualsValue("username") : filters.getEqualsValue("name");
        // Both sides are lowered, so the name filter ignores case.
        if (name != null) {
            params.add(name.toLowerCase());
            where.append(" AND LOWER(su.name) = ?").append(params.size());
        }
        String siteRole = filters.getEqualsValue("siteRole");
        if (siteRole != null) {
            // An unrecognised role string binds -1 instead of dropping the condition.
            SiteRole role = SiteRole.fromString(siteRole);
            params.add(role == null ? -1 : role.getId());
            where.append(" AND u.siteRoleId = ?").append(params.size());
        }
        List<String> ids = filters.getInValue("id");
        // An empty id list returns no users without a query, while a null list applies no id
        // filter.
        if (ids != null && ids.isEmpty()) {
            return Collections.emptyList();
        }
        if (ids != null) {
            // Ids are trimmed and parsed; a value that is not an integer throws
            // NumberFormatException.
            params.add(ids.stream().map(id -> Integer.valueOf(id.trim())).collect(Collectors.toList()));
            where.append(" AND u.id IN ?").append(params.size());
        }
        if (excludeInactive) {
            where.append(" AND u.siteRoleId <> ").append(SiteRole.UNLICENSED.getId());
        }
        StringBuilder order = new StringBuilder();
        for (SortOrderClause clause : sortOn == null ? Collections.<SortOrderClause>emptyList() : sortOn) {
            // Only lastLogin, siteRole and friendlyName map to their own columns; any other field
            // name sorts by system user name.
            String field = "lastLogin".equals(clause.fieldShortName) ? "u.loginAt"
                : "siteRole".equals(clause.fieldShortName) ? "u.siteRoleId"
                : "friendlyName".equals(clause.fieldShortName) ? "su.friendlyName" : "su.name";
            order.append(order.length() == 0 ? " ORDER BY " : ", ").append(field).append(clause.ascending ? " ASC" : " DESC");
        }
        // u.id always comes last, so the order is total and repeats between calls; the id cursor
        // in the cursor form of getUsers depends on that.
        order.append(order.length() == 0 ? " ORDER BY su.name, u.id" : ", u.id");
        return users(where.toString() + order, params.toArray());
    }

    private static IUserSearchResult searchResult(User user) {
        // The result reads the entity and its system user when each getter is called, not when it
        // is built. The site role is given both as the enum and as its string identifier.
        SystemUser systemUser = user.getSystemUser();
        return new IUserSearchResult() {
            public int getId() {
                return user.getId();
            }

            public String getSystemUserName() {
                return systemUser.getName();
            }

            public String getFriendlyName() {
                return systemUser.getFriendlyName();
            }

            public int getSiteId() {
                return user.getSiteId();
            }

            public String getLuid() {
                return user.getLuid();
            }

            public SystemUserId getSystemUserId() {
                return systemUser.getSystemUserId();
            }

            public String getDomainName() {
                return systemUser.getDomain() == null ? null : systemUser.getDomain().getName();
            }

            public String getSiteRole() {
                return user.getSiteRole() == null ? null : user.getSiteRole().getStrIdentifier();
            }

            public SiteRole getSiteRoleObj() {
                return user.getSiteRole();
            }

            public Integer getDomainId() {
                return systemUser.getDomain() == null ? null : systemUser.getDomain().getId();
            }

            public String getEmail() {
                return systemUser.getEmail();
            }

            public Date getLastLoginTime() {
                return user.getLoginAt();
            }

            public boolean isLocalUser() {
                return systemUser.isLocalUser();
            }
        };
    }

    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser authenticatedUser, FilterParams filterDetails,
            List<SortOrderClause> sortOn, PagingParams pagingParams, boolean excludeInactive) {
        // Offset paging in memory over the full search result.
        return page(search(authenticatedUser, filterDetails, sortOn, excludeInactive).stream()
            .map(UserService::searchResult).collect(Collectors.toList()), pagingParams);
    }

    /**
     * The results keep the search order, with the user id last; the "id" cursor of a page names its
     * last user, and the next page starts after that user. The first page has no cursor.
     */
    @Override
    @Transactional(readOnly = true)
    public PageOfItemsWithPagingParamsFields<IUserSearchResult> getUsers(IAuthenticatedUser authenticatedUser,
            FilterParams filterDetails, List<SortOrderClause> sortOn, PagingParamsWithFields pagingParams,
            boolean excludeInactive, boolean getTotalCount) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        List<IUserSearchResult> all = search(authenticatedUser, filterDetails, sortOn, excludeInactive).stream()
            .map(UserService::searchResult).collect(Collectors.toList());
        // A null maxItems takes everything after the cursor; a negative one gives an empty page.
        int max = pagingParams == null || pagingParams.maxItems == null ? all.size() : Math.max(0, pagingParams.maxItems);
        int from = 0;
        if (pagingParams != null && pagingParams.lastEntityCursor != null) {
            for (com.elverel.domain.LastEntityCursor cursor : pagingParams.lastEntityCursor) {
                if ("id".equals(cursor.field) && cursor.lowerBound != null) {
                    // A first page's cursor is "0"; any other cursor not found gives an empty page.
                    from = "0".equals(cursor.lowerBound) ? 0 : all.size();
                    // Scans the whole list; ids are unique in the search, so at most one entry
                    // matches, and from becomes the position after it. With ids [4, 9, 12, 15],
                    // cursor "9" and maxItems 2, from is 2 and the page is [12, 15], with no more
                    // items and a next cursor of "15".
                    for (int i = 0; i < all.size(); i++) {
                        if (cursor.lowerBound.equals(String.valueOf(all.get(i).getId()))) {
                            from = i + 1;
                        }
                    }
                }
            }
        }
        int to = (int) Math.min((long) from + max, all.size());
        List<IUserSearchResult> page = new ArrayList<>(all.subList(from, to));
        // The next parameters keep maxItems and carry a cursor naming the page's last id; an empty
        // page gets no cursor.
        PagingParamsWithFields next = new PagingParamsWithFields(new ArrayList<>(), pagingParams == null ? null : pagingParams.maxItems);
        if (!page.isEmpty()) {
            next.lastEntityCursor.add(new com.elverel.domain.LastEntityCursor("id",
                String.valueOf(page.get(page.size() - 1).getId()), true));
        }
        // The total is given only when getTotalCount is true, and null otherwise.
        return new PageOfItemsWithPagingParamsFields<>(page, getTotalCount ? all.size() : null, to < all.size(), next);
    }

    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IPrincipalName> getUserNames(IAuthenticatedUser authenticatedUser, FilterParams filterDetails,
            List<SortOrderClause> sortOn, PagingParams pagingParams) {
        List<IPrincipalName> names = new ArrayList<>();
        // Unlicensed users are included, since the exclusion flag is false; each entry reports the
        // type "user".
        for (User user : search(authenticatedUser, filterDetails, sortOn, false)) {
            SystemUser systemUser = user.getSystemUser();
            names.add(new IPrincipalName() {
                public String getType() {
                    return "user";
                }

                public int getId() {
                    return user.getId();
                }

                public String getLuid() {
                    return user.getLuid();
                }

                public int getSiteId() {
                    return user.getSiteId();
                }

                public String getUsername() {
                    return systemUser.getName();
                }

                public String getDisplayName() {
                    return systemUser.getFriendlyName();
                }

                public String getDomainName() {
                    return systemUser.getDomain() == null ? null : systemUser.getDomain().getName();
                }
            });
        }
        return page(names, pagingParams);
    }

    // ---- language, locale and time zone ------------------------------------------------------

    @Override
    public String getLanguageForSystemUser(ISystemUser systemUser) {
        // A null system user gives null rather than the default language.
        return systemUser == null ? null : getLanguageForSystemUser(systemUser.getSystemUserId());
    }

    /** The user's language, or the server's default where the user has chosen none. */
    @Override
    public String getLanguageForSystemUser(SystemUserId systemUserId) {
        IUserPref pref = pref(systemUserId);
        return pref == null || pref.getLanguageId() == null ? m_i18nService.getDefaultLanguage().getCode() : pref.getLanguageId();
    }

    @Override
    public String getLocaleForSystemUser(ISystemUser systemUser) {
        // A null system user gives null rather than the default locale.
        return systemUser == null ? null : getLocaleForSystemUser(systemUser.getSystemUserId());
    }

    /** The user's locale, or the server's default where the user has chosen none. */
    @Override
    public String getLocaleForSystemUser(SystemUserId systemUserId) {
        IUserPref pref = pref(systemUserId);
        return pref == null || pref.getLocaleId() == null ? m_i18nService.getDefaultLocale().getCode() : pref.getLocaleId();
    }

    @Override
    public String getLanguageForSystemUserVizql(SystemUserId systemUserId) {
        // Returns the same value as getLanguageForSystemUser.
        return getLanguageForSystemUser(systemUserId);
    }

    @Override
    public String getLocaleForSystemUserVizql(SystemUserId systemUserId) {
        // Returns the same value as getLocaleForSystemUser.
        return getLocaleForSystemUser(systemUserId);
    }

    @Override
    @Transactional(readOnly = true)
    public String getLanguageForUser(IAuthenticatedUser authenticatedUser, Integer userId) {
        // The user is looked up on any site without a visibility check; an unknown id gives null.
        IUser user = getUserForId(userId);
        return user == null ? null : getLanguageForSystemUser(user.getSystemUser());
    }

    @Override
    public Optional<Integer> getLocalTimeZoneOffsetForSystemUser(SystemUserId systemUserId) {
        IUserPref pref = pref(systemUserId);
        // Empty when there is no preference or no offset in it.
        return Optional.ofNullable(pref == null ? null : pref.getLocalTimeZoneOffset());
    }

    @Override
    public Optional<String> getLocalTimeZoneNameForSystemUser(SystemUserId systemUserId) {
        IUserPref pref = pref(systemUserId);
        return Optional.ofNullable(pref == null ? null : pref.getLocalTimeZoneName());
    }

    @Override
    public String getUserTimeZoneId(IAuthenticatedUser authenticatedUser) {
        // Returns the time-zone name, not the offset, or null when none is set.
        return getLocalTimeZoneNameForSystemUser(authenticatedUser.getUser().getSystemUser().getSystemUserId()).orElse(null);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setSuppressGettingStartedNotifications(int userId, boolean suppress) {
        // An unknown user id changes nothing.
        IUser user = getUserForId(userId);
        if (user != null) {
            setSuppressGettingStartedNotifications(user.getSystemUser().getSystemUserId(), suppress);
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setSuppressGettingStartedNotifications(SystemUserId systemUserId, boolean suppress) {
        // Stored per system user as "true" or "false" under this key, so it applies to every site
        // of that system user.
        UserManagementService.setPref(m_entityManager, systemUserId.getValue(), "suppress_getting_started_notifications",
            String.valueOf(suppress));
    }

    // ---- settings of the calling user --------------------------------------------------------

    private User currentUser(IAuthenticatedUser authenticatedUser) {
        // Null when the caller's user row no longer exists.
        return m_entityManager.find(User.class, authenticatedUser.getUserId());
    }

    @Override
    @Transactional(readOnly = true)
    public boolean getShowWelcomeScreenForSiteUser(IAuthenticatedUser authenticatedUser) {
        User user = currentUser(authenticatedUser);
        // Only an explicit FALSE hides the screen; a null flag counts as shown, and a missing user
        // gives false.
        return user != null && !Boolean.FALSE.equals(user.getShowWelcomeScreen());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setShowWelcomeScreenForSiteUser(IAuthenticatedUser authenticatedUser, boolean show) {
        // The caller's user row must exist. The flag changes on the managed entity and is written
        // at commit.
        currentUser(authenticatedUser).setShowWelcomeScreen(show);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean getShowMetricsBannerForSiteUser(IAuthenticatedUser authenticatedUser) {
        User user = currentUser(authenticatedUser);
        // Only an explicit FALSE hides the banner; null counts as shown.
        return user != null && !Boolean.FALSE.equals(user.getShowMetricsBanner());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setShowMetricsBannerForSiteUser(IAuthenticatedUser authenticatedUser, boolean show) {
        // The caller's user row must exist; the change is written at commit.
        currentUser(authenticatedUser).setShowMetricsBanner(show);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean getNotificationEnabledForSiteUser(IAuthenticatedUser authenticatedUser, Integer userId) {
        // Any user id is read, with no check against the caller's site. A null flag counts as
        // enabled, and a missing user gives false.
        User user = m_entityManager.find(User.class, userId);
        return user != null && !Boolean.FALSE.equals(user.getNotificationsEnabled());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void setNotificationEnabledForSiteUser(IAuthenticatedUser authenticatedUser, int userId, boolean enabled) {
        User user = m_entityManager.find(User.class, userId);
        if (user != null) {
            // An unknown user id changes nothing; otherwise the flag is written at commit.
            user.setNotificationsEnabled(enabled);
        }
    }

    @Override
    public void updateSuspendedSubscriptionNotificationSetting(IAuthenticatedUser authenticatedUser, boolean enabled) {
        // These settings belong to the system user and are read and written by the system user
        // service.
        m_systemUserService.setSuspendedSubscriptionNotification(authenticatedUser, enabled);
    }

    @Override
    public boolean getSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser) {
        return m_systemUserService.getSuspendedDataAlertNotification(authenticatedUser);
    }

    @Override
    public void updateSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser, boolean enabled) {
        m_systemUserService.setSuspendedDataAlertNotification(authenticatedUser, enabled);
    }

    @Override
    public boolean getMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser) {
        return m_systemUserService.getMarkAnimationEnabled(authenticatedUser);
    }

    @Override
    public void updateMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser, boolean enabled) {
        m_systemUserService.setMarkAnimationEnabled(authenticatedUser, enabled);
    }

    @Override
    public List<String> getUserCapabilities(IAuthenticatedUser authenticatedUser) {
        // Each capability becomes a string with String.valueOf, and the list is sorted in natural
        // string order.
        return m_userCapabilityService.fetchCapsForUserSiteRole(authenticatedUser.getUser()).stream()
            .map(String::valueOf).sorted().collect(Collectors.toList());
    }

    @Override
    public void resetMFAVerifiersForSiteUser(IAuthenticatedUser authenticatedUser, String userName) {
        m_siteSAMLConfigurationService.resetMFAVerifiers(authenticatedUser, userName);
    }

    @Override
    public void deleteUserRefreshTokens(IAuthenticatedUser authenticatedUser, String systemUserId) {
        // systemUserId arrives as text and is parsed; a value that is not an integer throws
        // NumberFormatException before any token is deleted.
        m_refreshTokenService.deleteRefreshTokensBySystemUser(authenticatedUser, SystemUserId.unsafeFromInt(Integer.valueOf(systemUserId)));
    }

    @Override
    public int getUserRefreshTokenCount(IAuthenticatedUser authenticatedUser, ISystemUser systemUser) {
        // systemUser must not be null, since its id is read before the call.
        return m_refreshTokenService.getUserRefreshTokenCount(authenticatedUser, systemUser.getSystemUserId());
    }
}
