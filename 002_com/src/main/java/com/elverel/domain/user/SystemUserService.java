/*
 * Reads and writes server-wide users with JPQL over the SystemUser and User entities and native
 * SQL over system_users, users and user_prefs, all through one container-managed EntityManager.
 * Each write in this class goes through update or setPref, which run the native statement inside a
 * TransactionTemplate, so it also works when no transaction is open. Lookups made for a caller go
 * through visibleTo, isVisible or requireSystemAdmin. These let a null caller, a system admin or a
 * service process user see everything, and limit anyone else to system users that have a site user
 * on the caller's site. Preferences are read as one name-to-value map and written one name at a
 * time.
 */
package com.elverel.domain.user;

import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.encryption.ReencryptableSystemUser;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.security.windows.WindowsIdentityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Looks up and keeps the server-wide users (the system_users table). A system user is seen by
 * system admins and service processes, and by the users of a site it has a site user on. The
 * preferences of a system user are name/value rows of user_prefs, whose user_id is the system
 * user id. Licences are never granted here; deactivating one only takes the site role away.
 */
@Service
public class SystemUserService implements ISystemUserService {

    /**
     * These are user_prefs row names; prefs and setPref match them exactly, so renaming one hides
     * any value stored under the old name.
     */
    static final String PREF_LANGUAGE = "language";
    static final String PREF_LOCALE = "locale";
    static final String PREF_START_PAGE = "start_page";
    static final String PREF_DISPLAY_MODE = "display_mode";
    static final String PREF_SUPPRESS_GETTING_STARTED = "suppress_getting_started_notifications";
    static final String PREF_TIME_ZONE_OFFSET = "local_time_zone_offset";
    static final String PREF_TIME_ZONE_NAME = "local_time_zone_name";
    static final String PREF_USER_SET_TIME_ZONE = "is_user_set_time_zone";
    static final String PREF_MARK_ANIMATION = "mark_animation_enabled";
    static final String PREF_SUSPENDED_DATA_ALERT = "suspended_data_alert_notification_enabled";
    static final String PREF_SUSPENDED_SUBSCRIPTION = "suspended_subscription_notification_enabled";
    static final String PREF_NLP_HELP_CENTER_STAGE = "nlp_help_center_stage";

    /**
     * Ends with a space so that a WHERE clause can be appended directly.
     */
    private static final String SYSTEM_USER_SELECT = "SELECT su FROM SystemUser su ";

    /**
     * A container-managed EntityManager that binds to the current transaction; every query and
     * native statement here uses it.
     */
    @PersistenceContext
    private EntityManager m_entityManager;

    private final PlatformTransactionManager m_transactionManager;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    private final IInternationalizationService m_i18nService;

    private final ReencryptableSystemUser m_reencryptableSystemUser;

    /**
     * Each dependency is injected as a lazy proxy, so the real bean is looked up on its first
     * call, not when this service is built.
     */
    @Autowired
    public SystemUserService(@Qualifier("transactionManager") @Lazy PlatformTransactionManager transactionManager,
            @Lazy IPendingItemsTrackerFactory trackerFactory, @Lazy IInternationalizationService i18nService,
            @Lazy ReencryptableSystemUser reencryptableSystemUser) {
        m_transactionManager = transactionManager;
        m_trackerFactory = trackerFactory;
        m_i18nService = i18nService;
        m_reencryptableSystemUser = reencryptableSystemUser;
    }

    // ---- queries -----------------------------------------------------------------------------

    private List<SystemUser> systemUsers(String where, Object... params) {
        // Binds the values to ?1, ?2, … in array order, so the where text must number its
        // placeholders in the order the values are passed.
        TypedQuery<SystemUser> query = m_entityManager.createQuery(SYSTEM_USER_SELECT + where, SystemUser.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }

    private SystemUser systemUser(String where, Object... params) {
        List<SystemUser> found = systemUsers(where, params);
        // Returns the first row or null. Callers that care which row wins add an ORDER BY to the
        // where text.
        return found.isEmpty() ? null : found.get(0);
    }

    private long count(String jpql, Object... params) {
        TypedQuery<Long> query = m_entityManager.createQuery(jpql, Long.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getSingleResult();
    }

    private int update(String sql, Object... params) {
        // Under JPA, executeUpdate needs an active transaction, so the statement runs inside
        // inTransaction. The result is the number of rows changed, which is 0 when the WHERE
        // matches nothing.
        return inTransaction(() -> {
            javax.persistence.Query query = m_entityManager.createNativeQuery(sql);
            for (int i = 0; i < params.length; i++) {
                query.setParameter(i + 1, params[i]);
            }
            return query.executeUpdate();
        });
    }

    private <T> T inTransaction(Supplier<T> work) {
        // TransactionTemplate uses Spring's default REQUIRED propagation. It joins a transaction
        // the caller already has open; otherwise it starts one and commits it around the work.
        return new TransactionTemplate(m_transactionManager).execute(status -> work.get());
    }

    private static List<ISystemUser> views(List<SystemUser> systemUsers) {
        // Copies into a new list only to widen the element type to ISystemUser.
        return new ArrayList<>(systemUsers);
    }

    private static boolean seesAllUsers(IAuthenticatedUser authenticatedUser) {
        // A null caller counts as all-seeing, as do system admins and service process users;
        // visibleTo, isVisible and requireSystemAdmin all rest on this test.
        return authenticatedUser == null || authenticatedUser.isSystemAdmin() || authenticatedUser.isServiceProcessUser();
    }

    /** The condition on su that keeps the system users the caller may see; its site id joins the params. */
    private static String visibleTo(IAuthenticatedUser authenticatedUser, List<Object> params) {
        if (seesAllUsers(authenticatedUser)) {
            // An always-true condition keeps the shape of the surrounding where text, so callers
            // can still append AND clauses.
            return "1 = 1";
        }
        // The site id is appended to params, and its placeholder is numbered with the new list
        // size. For example, with the domain id already at ?1, the site id becomes ?2. Any
        // parameter added later must come after this condition in the query text.
        params.add(authenticatedUser.getSiteId());
        return "su.id IN (SELECT u.systemUser.id FROM User u WHERE u.siteId = ?" + params.size() + ")";
    }

    private static List<Object> params(Object... params) {
        return new ArrayList<>(java.util.Arrays.asList(params));
    }

    private boolean isVisible(IAuthenticatedUser authenticatedUser, int systemUserId) {
        // A caller who does not see everything needs at least one site user of that system user on
        // the caller's own site.
        return seesAllUsers(authenticatedUser) || count("SELECT COUNT(u) FROM User u WHERE u.systemUser.id = ?1 AND u.siteId = ?2",
            systemUserId, authenticatedUser.getSiteId()) > 0;
    }

    private ISystemUser visible(IAuthenticatedUser authenticatedUser, ISystemUser systemUser)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A null system user passes through, so "not found" returns null normally. Only a user
        // that exists but is hidden from the caller throws.
        if (systemUser != null && !isVisible(authenticatedUser, systemUser.getId())) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException(
                "System user " + systemUser.getId() + " is not visible to user " + authenticatedUser.getUserId());
        }
        return systemUser;
    }

    private static void requireSystemAdmin(IAuthenticatedUser authenticatedUser) {
        // Uses the same test as visibility, so a service process user and a null caller pass too.
        if (!seesAllUsers(authenticatedUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator may do this");
        }
    }

    private static SystemUserId callerId(IAuthenticatedUser authenticatedUser) {
        // Follows the caller's site user to its system user. The preference flags and keychain
        // checks are keyed on this id.
        return authenticatedUser.getUser().getSystemUser().getSystemUserId();
    }

    /** The highest site role of the system user's site users, or null when it has none. */
    private SiteRole maxSiteRole(int systemUserId) {
        SiteRole max = null;
        // Each site role id of the user's site users is matched to its SiteRole and kept if it
        // ranks higher by level. For example, site users with ids 5 (Viewer, level 2) and 10
        // (Creator, level 5) give Creator. Null ids and ids that match no constant are skipped.
        for (Integer roleId : m_entityManager.createQuery("SELECT u.siteRoleId FROM User u WHERE u.systemUser.id = ?1",
                Integer.class).setParameter(1, systemUserId).getResultList()) {
            for (SiteRole role : SiteRole.values()) {
                if (roleId != null && role.getId() == roleId && (max == null || !max.gte(role))) {
                    max = role;
                }
            }
        }
        return max;
    }

    // ---- preferences (user_prefs rows) -------------------------------------------------------

    Map<String, String> prefs(int systemUserId) {
        Map<String, String> prefs = new HashMap<>();
        // Rows come in id order and each put replaces an earlier one of the same name, so a
        // duplicated name yields the value of its highest-id row.
        for (Object row : m_entityManager.createNativeQuery("SELECT name, value FROM user_prefs WHERE user_id = ?1 ORDER BY id")
                .setParameter(1, systemUserId).getResultList()) {
            // A native query that selects two columns returns each row as an Object[].
            Object[] nameAndValue = (Object[]) row;
            prefs.put((String) nameAndValue[0], (String) nameAndValue[1]);
        }
        return prefs;
    }

    private void setPref(int systemUserId, String name, String value) {
        inTransaction(() -> {
            // Tries an UPDATE first and inserts only when no row matched, so writing the same name
            // again changes its row instead of adding one. Both statements share one transaction.
            // The returned count is the UPDATE's, so it is 0 after an insert.
            int changed = m_entityManager.createNativeQuery("UPDATE user_prefs SET value = ?1 WHERE user_id = ?2 AND name = ?3")
                .setParameter(1, value).setParameter(2, systemUserId).setParameter(3, name).executeUpdate();
            if (changed == 0) {
                m_entityManager.createNativeQuery("INSERT INTO user_prefs (user_id, name, value) VALUES (?1, ?2, ?3)")
                    .setParameter(1, systemUserId).setParameter(2, name).setParameter(3, value).executeUpdate();
            }
            return changed;
        });
    }

    /** A flag that is on until the user turns it off. */
    private boolean flag(IAuthenticatedUser authenticatedUser, String name) {
        // Only the stored string "false" turns a flag off; a missing row or any other value reads
        // as on.
        return !"false".equals(prefs(callerId(authenticatedUser).getValue()).get(name));
    }

    // ---- lookups -----------------------------------------------------------------------------

    /** The domain is matched on its name or its short name. */
    @Override
    @Transactional(readOnly = true)
    public ISystemUser findSystemUserByDomainAndName(String domainName, String userName) {
        // ORDER BY su.id makes the lowest id win when several rows match, for example one domain's
        // name and another domain's short name.
        return systemUser("WHERE su.name = ?1 AND (su.domain.name = ?2 OR su.domain.shortName = ?2) ORDER BY su.id",
            userName, domainName);
    }

    @Override
    @Transactional(readOnly = true)
    public ISystemUser findSystemUserByAuthUserId(String authUserId) {
        // A null id returns null without a query.
        return authUserId == null ? null : systemUser("WHERE su.authUserId = ?1", authUserId);
    }

    @Override
    public int updateSystemUserAuthId(Integer systemUserId, String authUserId) {
        // Returns the number of rows changed, which is 0 for an unknown id.
        return update("UPDATE system_users SET auth_user_id = ?1 WHERE id = ?2", authUserId, systemUserId);
    }

    @Override
    public int deleteAllAuthUserIds() {
        return update("UPDATE system_users SET auth_user_id = NULL WHERE auth_user_id IS NOT NULL");
    }

    @Override
    @Transactional(readOnly = true)
    public ISystemUser findSystemUserById(Integer systemUserId) {
        // The null check is needed because EntityManager.find rejects a null key.
        return systemUserId == null ? null : m_entityManager.find(SystemUser.class, systemUserId);
    }

    /** The system user ids of the hidden site users (the system admins' site memberships). */
    @Override
    @Transactional(readOnly = true)
    public List<Integer> getHiddenUserIds() {
        // DISTINCT, because one system user can have hidden site users on several sites.
        return m_entityManager.createQuery("SELECT DISTINCT u.systemUser.id FROM User u WHERE u.hidden = true", Integer.class)
            .getResultList();
    }

    /** Takes the site role of the site user away (Unlicensed); the system user keeps its other sites. */
    @Override
    public void deactivateLicense(ISystemUser systemUser, IUser siteUser) {
        // Requiring both ids means nothing changes when the site user belongs to a different
        // system user.
        update("UPDATE users SET site_role_id = ?1 WHERE id = ?2 AND system_user_id = ?3",
            SiteRole.UNLICENSED.getId(), siteUser.getId(), systemUser.getId());
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> orderedSystemUserIds(int offset, int pageSize) {
        // No visibility filter is applied. The offset is zero-based, so offset 200 with page size
        // 100 returns the 201st to 300th ids.
        return m_entityManager.createQuery("SELECT su.id FROM SystemUser su ORDER BY su.id", Integer.class)
            .setFirstResult(offset).setMaxResults(pageSize).getResultList();
    }

    /** Re-encrypts the keychains not yet under the given asset key, batchSize rows at a time. */
    @Override
    public int reencryptEncryptedKeychains(int batchSize, IEncryptionProperty encryptionToProtectKeychainTable) {
        return m_reencryptableSystemUser.reencryptEncryptedKeychains(batchSize, encryptionToProtectKeychainTable);
    }

    /** Empties the saved credentials of every system user; system admins only. */
    @Override
    public void reinitializeAllUserKeychains(IAuthenticatedUser authenticatedUser) {
        // The caller is checked before every system user's keychain and asset key id are cleared
        // together.
        requireSystemAdmin(authenticatedUser);
        update("UPDATE system_users SET keychain = NULL, asset_key_id = NULL");
    }

    /** Empties the saved credentials of the system user of this site user. */
    @Override
    public void reinitializeUserKeychain(IAuthenticatedUser authenticatedUser, int userId) {
        // userId is a site user's id, mapped here to its system user; an unknown id does nothing.
        User user = m_entityManager.find(User.class, userId);
        if (user != null) {
            reinitializeUserKeychain(authenticatedUser, user.getSystemUser().getSystemUserId());
        }
    }

    /** The callers themselves, or a system admin, may empty their saved credentials. */
    @Override
    public void reinitializeUserKeychain(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId) {
        // Callers who clear their own keychain skip the admin check. The ids are compared by
        // SystemUserId equality on the raw int.
        if (!callerId(authenticatedUser).equals(systemUserId)) {
            requireSystemAdmin(authenticatedUser);
        }
        update("UPDATE system_users SET keychain = NULL, asset_key_id = NULL WHERE id = ?1", systemUserId.getValue());
    }

    /** Page indexes start at 1; the system users are in name order. */
    @Override
    @Transactional(readOnly = true)
    public List<ISystemUser> getSystemUsers(IAuthenticatedUser authenticatedUser, int pageIndex, int pageSize) {
        // Starts empty so that visibleTo's site id, when added, becomes ?1.
        List<Object> params = params();
        TypedQuery<SystemUser> query = m_entityManager.createQuery(SYSTEM_USER_SELECT + "WHERE "
            + visibleTo(authenticatedUser, params) + " ORDER BY su.name, su.id", SystemUser.class);
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i + 1, params.get(i));
        }
        // The offset is (pageIndex - 1) * pageSize, clamped so that page 0 or below reads as the
        // first page. For example, page 3 of size 20 skips 40 rows. Ordering by name, then id,
        // keeps users with equal names in one order across pages.
        return views(query.setFirstResult(Math.max(0, pageIndex - 1) * pageSize).setMaxResults(pageSize).getResultList());
    }

    /**
     * Filters on the name (name: equals, or a match with * as wildcard) and the domain
     * (domainName); sorts on name, friendlyName, domainName, siteCount or lastLogin.
     */
    @Override
    @Transactional(readOnly = true)
    public PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser authenticatedUser,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // A null filter is treated as no filter.
        FilterParams filter = filterParams == null ? FilterParams.EMPTY : filterParams;
        List<Object> params = params();
        StringBuilder where = new StringBuilder("WHERE ").append(visibleTo(authenticatedUser, params));
        String name = filter.getEqualsValue("name");
        String match = filter.getMatchValue("name");
        // An equals filter on name wins over a match filter. A match is lowercased and * becomes
        // %, so "Ann*" is compared as LOWER(su.name) LIKE 'ann%'.
        if (name != null) {
            params.add(name);
            where.append(" AND su.name = ?").append(params.size());
        } else if (match != null) {
            params.add(match.toLowerCase().replace('*', '%'));
            where.append(" AND LOWER(su.name) LIKE ?").append(params.size());
        }
        String domainName = filter.getEqualsValue("domainName");
        if (domainName != null) {
            params.add(domainName);
            where.append(" AND su.domain.name = ?").append(params.size());
        }
        // Every matching user is loaded and given a search view before sorting and paging, which
        // both happen in memory. searchView runs four more queries per user.
        List<SystemUserSearchView> found = systemUsers(where + " ORDER BY su.name, su.id", params.toArray()).stream()
            .map(this::searchView).collect(Collectors.toList());
        // The loop sorts once and breaks, so only the first clause counts. An unknown field sorts
        // by user name. For lastLogin a missing time counts as 0, so users who never signed in
        // come first in ascending order. List.sort is stable, so ties keep the name order of the
        // query.
        for (SortOrderClause clause : sortOrderClauses == null ? Collections.<SortOrderClause>emptyList() : sortOrderClauses) {
            Comparator<SystemUserSearchView> order = "siteCount".equals(clause.fieldShortName)
                ? Comparator.comparingInt(SystemUserSearchView::getSiteCount)
                : "lastLogin".equals(clause.fieldShortName)
                ? Comparator.comparing(v -> v.getLastLoginTime() == null ? 0L : v.getLastLoginTime().getTime())
                : "friendlyName".equals(clause.fieldShortName)
                ? Comparator.comparing(v -> String.valueOf(v.getFriendlyName()).toLowerCase())
                : "domainName".equals(clause.fieldShortName)
                ? Comparator.comparing(v -> String.valueOf(v.getDomainName()))
                : Comparator.comparing(v -> String.valueOf(v.getUserName()).toLowerCase());
            found.sort(clause.ascending ? order : order.reversed());
            break;
        }
        // startIndex defaults to 0 and maxItems to all items, and both are clamped at 0.
        int start = pagingParams == null || pagingParams.startIndex == null ? 0 : Math.max(0, pagingParams.startIndex);
        int max = pagingParams == null || pagingParams.maxItems == null ? found.size() : Math.max(0, pagingParams.maxItems);
        int from = Math.min(start, found.size());
        // For example, with 25 found, startIndex 20 and maxItems 10, from is 20 and to is min(30,
        // 25) = 25, so no more items follow. The long cast keeps from + max from overflowing when
        // maxItems is near Integer.MAX_VALUE.
        int to = (int) Math.min((long) from + max, found.size());
        // The total is the count of all matches, not the size of this page.
        return new PageOfItems<>(new ArrayList<ISystemUserSearchResult>(found.subList(from, to)), found.size(), to < found.size());
    }

    private SystemUserSearchView searchView(SystemUser systemUser) {
        // Joins on the user's subscription licensing role id. No row comes back when that id
        // matches no role, and the view then holds null.
        List<?> licensingRole = m_entityManager.createNativeQuery("SELECT lr.name FROM licensing_roles lr "
            + "JOIN system_users su ON su.subscription_licensing_role_id = lr.id WHERE su.id = ?1")
            .setParameter(1, systemUser.getId()).getResultList();
        // The site count is the number of site users the system user has.
        return new SystemUserSearchView(systemUser, maxSiteRole(systemUser.getId()),
            licensingRole.isEmpty() ? null : (String) licensingRole.get(0),
            (int) count("SELECT COUNT(u) FROM User u WHERE u.systemUser.id = ?1", systemUser.getId()),
            lastLogin(systemUser.getId()));
    }

    private Date lastLogin(int systemUserId) {
        // MAX over no rows yields one null, so a user who never signed in gets null instead of an
        // exception.
        return m_entityManager.createQuery("SELECT MAX(u.loginAt) FROM User u WHERE u.systemUser.id = ?1", Date.class)
            .setParameter(1, systemUserId).getSingleResult();
    }

    @Override
    @Transactional(readOnly = true)
    public int getAllSystemUsersCount(IAuthenticatedUser authenticatedUser) {
        List<Object> params = params();
        // The site id, when needed, is ?1, because this query has no other parameter.
        return (int) count("SELECT COUNT(su) FROM SystemUser su WHERE " + visibleTo(authenticatedUser, params), params.toArray());
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<ISystemUser> getSystemUsersForIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> ids) {
        // Copied into a list for findSystemUsersById; a null collection becomes an empty result
        // there.
        return findSystemUsersById(authenticatedUser, ids == null ? null : new ArrayList<>(ids));
    }

    @Override
    @Transactional(readOnly = true)
    public long getSystemUserCountByDomainId(IAuthenticatedUser authenticatedUser, int domainId) {
        // The domain id is ?1, so visibleTo numbers the caller's site id ?2.
        List<Object> params = params(domainId);
        return count("SELECT COUNT(su) FROM SystemUser su WHERE su.domain.id = ?1 AND " + visibleTo(authenticatedUser, params),
            params.toArray());
    }

    /** The latest sign-in of the system user on any site, or null when it never signed in. */
    @Override
    @Transactional(readOnly = true)
    public Date getSystemUserLastLogin(IAuthenticatedUser authenticatedUser, int userId) {
        // Returns null both when the user is hidden from the caller and when it never signed in.
        return isVisible(authenticatedUser, userId) ? lastLogin(userId) : null;
    }

    @Override
    @Transactional(readOnly = true)
    public String getMaxRoleForSystemUser(IAuthenticatedUser authenticatedUser, int id) {
        // Returns null when the user is hidden from the caller or has no site users.
        SiteRole role = isVisible(authenticatedUser, id) ? maxSiteRole(id) : null;
        return role == null ? null : role.getStrIdentifier();
    }

    /**
     * Deletes a system user that no site user is left on, with its preferences; system admins
     * only. Site users go first through the user management service, which moves their content.
     */
    @Override
    public void deleteBySystemUserId(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser authenticatedUser,
            int systemUserId) {
        // Refuses while any site user remains. The preference rows are deleted before the
        // system_users row. A search-index DELETE is scheduled only when a row was actually
        // removed, so an unknown id schedules nothing. Each statement runs in its own transaction
        // unless the caller already has one open.
        requireSystemAdmin(authenticatedUser);
        if (count("SELECT COUNT(u) FROM User u WHERE u.systemUser.id = ?1", systemUserId) > 0) {
            throw new IllegalStateException("System user " + systemUserId + " still has site users");
        }
        update("DELETE FROM user_prefs WHERE user_id = ?1", systemUserId);
        if (update("DELETE FROM system_users WHERE id = ?1", systemUserId) > 0) {
            pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER,
                IPendingSearchUpdate.IndexOperation.DELETE, systemUserId);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public void reindexAllSystemAdmins(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser authenticatedUser) {
        // Schedules an index UPDATE for each system admin. The admin list does not depend on the
        // caller.
        for (ISystemUser admin : findAllSystemAdmins(authenticatedUser)) {
            pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER,
                IPendingSearchUpdate.IndexOperation.UPDATE, admin.getId());
        }
    }

    @Override
    public void reindexAllSystemAdmins(IAuthenticatedUser authenticatedUser) {
        // Uses the tracker the factory returns for the current work.
        reindexAllSystemAdmins(m_trackerFactory.getPendingItemsTracker(), authenticatedUser);
    }

    /** The saved preference of the user, else the browser's first locale, as the server weighs them. */
    @Override
    @Transactional(readOnly = true)
    public LocalizationInfo getEffectiveLocalizationInfoForSystemUser(int id, List<Locale> browserLocales) {
        // Only the first browser locale counts. For example, fr_CA becomes language "fr" and
        // locale "fr_CA", and no locales give NOT_DEFINED.
        Locale browser = browserLocales == null || browserLocales.isEmpty() ? null : browserLocales.get(0);
        return m_i18nService.getEffectiveLocalizationInfo(getPreferredLocalizationInfoForSystemUser(SystemUserId.unsafeFromInt(id)),
            browser == null ? LocalizationInfo.NOT_DEFINED : new LocalizationInfo(browser.getLanguage(), browser.toString()));
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemUserId> getExistingSystemUserIds(IAuthenticatedUser authenticatedUser, List<SystemUserId> inputSystemUserIds) {
        // Returns the ids that both exist and are visible to the caller, in id order, not in input
        // order.
        return findSystemUsersById(authenticatedUser, inputSystemUserIds).stream().map(ISystemUser::getSystemUserId)
            .collect(Collectors.toList());
    }

    // ---- lookups on behalf of a caller -------------------------------------------------------

    @Override
    public ISystemUser findSystemUserById(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Finds the user first, then applies the visibility check; a null id gives null.
        return systemUserId == null ? null : visible(authenticatedUser, findSystemUserById(systemUserId.getValue()));
    }

    /** The visible ones of these system users, in id order; unknown ids are left out. */
    @Override
    @Transactional(readOnly = true)
    public List<ISystemUser> findSystemUsersById(IAuthenticatedUser authenticatedUser, List<SystemUserId> systemUserIds) {
        // A null or empty list is answered without a query.
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The whole id list is bound as ?1 for the IN clause, with nulls kept by unsafeToInt. The
        // site id, when needed, becomes ?2.
        List<Object> params = params(SystemUserId.unsafeToInt(systemUserIds));
        return views(systemUsers("WHERE su.id IN ?1 AND " + visibleTo(authenticatedUser, params) + " ORDER BY su.id",
            params.toArray()));
    }

    @Override
    public ISystemUser findSystemUserByDomainAndName(IAuthenticatedUser authenticatedUser, String domainName, String userName)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Looks the user up without visibility, then checks it for the caller.
        return visible(authenticatedUser, findSystemUserByDomainAndName(domainName, userName));
    }

    @Override
    public String getFullyQualifiedName(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        ISystemUser systemUser = findSystemUserById(authenticatedUser, systemUserId);
        // A user without a domain gives its bare name.
        return systemUser == null ? null
            : getFullyQualifiedName(systemUser.getDomain() == null ? null : systemUser.getDomain().getName(), systemUser.getName());
    }

    /** The system admins; anyone may ask (notifications go to them). */
    @Override
    @Transactional(readOnly = true)
    public List<ISystemUser> getSystemAdmins(IAuthenticatedUser authenticatedUser) {
        // Ignores the caller. Admins are the rows whose adminLevel is at least DB_ADMIN_FULL,
        // lowest id first.
        return views(systemUsers("WHERE su.adminLevel >= ?1 ORDER BY su.id", ISystemUser.DB_ADMIN_FULL));
    }

    @Override
    public List<ISystemUser> findAllSystemAdmins(IAuthenticatedUser authenticatedUser) {
        return getSystemAdmins(authenticatedUser);
    }

    /** The language and locale the user chose, or NOT_DEFINED when there are none. */
    @Override
    @Transactional(readOnly = true)
    public LocalizationInfo getPreferredLocalizationInfoForSystemUser(SystemUserId systemUserId) {
        Map<String, String> prefs = prefs(systemUserId.getValue());
        // Returns NOT_DEFINED only when both rows are missing; with only one set, the other side
        // is null.
        return prefs.get(PREF_LANGUAGE) == null && prefs.get(PREF_LOCALE) == null ? LocalizationInfo.NOT_DEFINED
            : new LocalizationInfo(prefs.get(PREF_LANGUAGE), prefs.get(PREF_LOCALE));
    }

    @Override
    @Transactional(readOnly = true)
    public IUserOnboarding getUserOnboarding(SystemUserId systemUserId) {
        // Returns null when no stage was ever stored.
        String stage = prefs(systemUserId.getValue()).get(PREF_NLP_HELP_CENTER_STAGE);
        if (stage == null) {
            return null;
        }
        // valueOf needs the exact constant name, as updateUserNlpHelpCenterStage writes it, and
        // throws IllegalArgumentException for any other string.
        IUserOnboarding.NLPHelpCenterStage nlpHelpCenterStage = IUserOnboarding.NLPHelpCenterStage.valueOf(stage);
        // The lambda implements the interface's single abstract method and returns the stage read
        // here.
        return () -> nlpHelpCenterStage;
    }

    @Override
    public boolean getMarkAnimationEnabled(IAuthenticatedUser authenticatedUser) {
        // A missing preference reads as on.
        return flag(authenticatedUser, PREF_MARK_ANIMATION);
    }

    @Override
    public boolean getSuspendedSubscriptionNotification(IAuthenticatedUser authenticatedUser) {
        return flag(authenticatedUser, PREF_SUSPENDED_SUBSCRIPTION);
    }

    @Override
    @Transactional(readOnly = true)
    public List<ISystemUser> findNonMatchingRowsfromAssetKeyID(int assetKeyId, int batchSize) {
        // Picks keychains that are set but not under the given asset key (a null key id included),
        // lowest ids first, at most batchSize of them. A row drops out once updateKeychain stores
        // that key id, so repeated calls move through the table.
        return views(m_entityManager.createQuery(SYSTEM_USER_SELECT + "WHERE su.keychain IS NOT NULL "
            + "AND (su.assetKeyId IS NULL OR su.assetKeyId <> ?1) ORDER BY su.id", SystemUser.class)
            .setParameter(1, assetKeyId).setMaxResults(batchSize).getResultList());
    }

    @Override
    public int updateKeychain(EncryptedAttribute newKeychain, EncryptedAttribute oldKeychain, SystemUserId systemUserId) {
        // Compare-and-set: the row is written only if the stored keychain still equals the old
        // encrypted text, so a concurrent change makes this return 0 instead of being overwritten.
        return update("UPDATE system_users SET keychain = ?1, asset_key_id = ?2 WHERE id = ?3 AND keychain = ?4",
            newKeychain.getEncryptedText(), newKeychain.getAssetKeyId(), systemUserId.getValue(), oldKeychain.getEncryptedText());
    }

    @Override
    @Transactional(readOnly = true)
    public List<ISystemUser> getSystemUsers(IAuthenticatedUser authenticatedUser, SystemUserId startId, int pageSize) {
        // Keyset paging: returns up to pageSize visible users with an id at or above startId, in
        // id order. A null start reads from id 0, and the site id becomes ?2.
        List<Object> params = params(startId == null ? 0 : startId.getValue());
        TypedQuery<SystemUser> query = m_entityManager.createQuery(SYSTEM_USER_SELECT + "WHERE su.id >= ?1 AND "
            + visibleTo(authenticatedUser, params) + " ORDER BY su.id", SystemUser.class);
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i + 1, params.get(i));
        }
        return views(query.setMaxResults(pageSize).getResultList());
    }

    /** The preferences of the system user, or null when it does not exist. */
    @Override
    @Transactional(readOnly = true)
    public IUserPref getUserPref(SystemUserId systemUserId) {
        // Looks up by raw id; an unknown id gives null.
        SystemUser systemUser = m_entityManager.find(SystemUser.class, systemUserId.getValue());
        return systemUser == null ? null : new UserPrefView(systemUser, prefs(systemUser.getId()));
    }

    @Override
    public void updateUserNlpHelpCenterStage(SystemUserId systemUserId, IUserOnboarding.NLPHelpCenterStage stage) {
        // Stores the enum constant's name, which getUserOnboarding reads back with valueOf.
        setPref(systemUserId.getValue(), PREF_NLP_HELP_CENTER_STAGE, stage.name());
    }

    @Override
    public UserIdentity splitUsernameDomainString(String username, String defaultDomain) {
        return WindowsIdentityUtil.splitUsernameDomainString(username, defaultDomain);
    }

    /** DOMAIN\name; a name without a domain stands alone. */
    @Override
    public String getFullyQualifiedName(String domainName, String userName) {
        // For example, domain "dom" and user "ann" give dom\ann, while a null or empty domain
        // gives ann.
        return domainName == null || domainName.isEmpty() ? userName : domainName + "\\" + userName;
    }

    @Override
    public void setSuspendedSubscriptionNotification(IAuthenticatedUser authenticatedUser, boolean enabled) {
        // Stores "true" or "false" for the caller's own system user; flag reads only "false" as
        // off.
        setPref(callerId(authenticatedUser).getValue(), PREF_SUSPENDED_SUBSCRIPTION, String.valueOf(enabled));
    }

    @Override
    public boolean getSuspendedDataAlertNotification(IAuthenticatedUser authenticatedUser) {
        return flag(authenticatedUser, PREF_SUSPENDED_DATA_ALERT);
    }

    @Override
    public void setSuspendedDataAlertNotification(IAuthenticatedUser authenticatedUser, boolean enabled) {
        setPref(callerId(authenticatedUser).getValue(), PREF_SUSPENDED_DATA_ALERT, String.valueOf(enabled));
    }

    @Override
    public void setMarkAnimationEnabled(IAuthenticatedUser authenticatedUser, boolean markAnimationEnabled) {
        setPref(callerId(authenticatedUser).getValue(), PREF_MARK_ANIMATION, String.valueOf(markAnimationEnabled));
    }

    // ---- views -------------------------------------------------------------------------------

    /** The user_prefs rows of a system user; the notification flags are on until turned off. */
    private static class UserPrefView implements IUserPref {
        /**
         * Holds the map that prefs built when the view was made, so later setPref writes are not
         * seen through this view.
         */
        private final SystemUser m_systemUser;
        private final Map<String, String> m_prefs;

        UserPrefView(SystemUser systemUser, Map<String, String> prefs) {
            m_systemUser = systemUser;
            m_prefs = prefs;
        }

        public Integer getId() {
            return m_systemUser.getId();
        }

        public ISystemUser getSystemUser() {
            return m_systemUser;
        }

        public String getLocaleId() {
            return m_prefs.get(PREF_LOCALE);
        }

        public String getLanguageId() {
            return m_prefs.get(PREF_LANGUAGE);
        }

        public byte[] getSerializedPrefs() {
            return null;
        }

        public String getStartPage() {
            return m_prefs.get(PREF_START_PAGE);
        }

        public Integer getVersion() {
            return null;
        }

        public Object getStructuralObject() {
            // Returns the view's own prefs map, not a copy.
            return m_prefs;
        }

        public Boolean getSuppressGettingStartedNotifications() {
            // Boolean.valueOf is true only for "true", ignoring case, so a missing row reads as
            // false here, unlike the notification flags.
            return Boolean.valueOf(m_prefs.get(PREF_SUPPRESS_GETTING_STARTED));
        }

        public DisplayMode getDisplayMode() {
            return DisplayMode.fromString(m_prefs.get(PREF_DISPLAY_MODE));
        }

        public Integer getLocalTimeZoneOffset() {
            String offset = m_prefs.get(PREF_TIME_ZONE_OFFSET);
            // Returns null when unset; a stored value that is not an integer throws
            // NumberFormatException.
            return offset == null ? null : Integer.valueOf(offset);
        }

        public String getLocalTimeZoneName() {
            return m_prefs.get(PREF_TIME_ZONE_NAME);
        }

        public Boolean getIsUserSetTimeZone() {
            return Boolean.valueOf(m_prefs.get(PREF_USER_SET_TIME_ZONE));
        }

        public Boolean getSuspendedDataAlertNotificationEnabled() {
            // As with flag, only the string "false" turns these off.
            return !"false".equals(m_prefs.get(PREF_SUSPENDED_DATA_ALERT));
        }

        public Boolean getSuspendedSubscriptionNotificationEnabled() {
            return !"false".equals(m_prefs.get(PREF_SUSPENDED_SUBSCRIPTION));
        }
    }

    /**
     * Holds values that searchView computed once, so its getters run no queries and the sort
     * comparators can call them freely.
     */
    private static class SystemUserSearchView implements ISystemUserSearchResult {
        private final SystemUser m_systemUser;
        private final SiteRole m_maxSiteRole;
        private final String m_subscriptionLicensingRole;
        private final int m_siteCount;
        private final Date m_lastLogin;

        SystemUserSearchView(SystemUser systemUser, SiteRole maxSiteRole, String subscriptionLicensingRole, int siteCount,
                Date lastLogin) {
            m_systemUser = systemUser;
            m_maxSiteRole = maxSiteRole;
            m_subscriptionLicensingRole = subscriptionLicensingRole;
            m_siteCount = siteCount;
            m_lastLogin = lastLogin;
        }

        public SystemUserId getId() {
            return m_systemUser.getSystemUserId();
        }

        public String getUserName() {
            return m_systemUser.getName();
        }

        public String getFriendlyName() {
            return m_systemUser.getFriendlyName();
        }

        public String getDomainName() {
            // Returns null for a system user without a domain.
            return m_systemUser.getDomain() == null ? null : m_systemUser.getDomain().getName();
        }

        public String getMaxSiteRole() {
            // Returns the role's string identifier, or null when the user has no site users.
            return m_maxSiteRole == null ? null : m_maxSiteRole.getStrIdentifier();
        }

        public String getSubscriptionLicensingRole() {
            return m_subscriptionLicensingRole;
        }

        public Date getLastLoginTime() {
            return m_lastLogin;
        }

        public int getSiteCount() {
            return m_siteCount;
        }

        public boolean isLocalUser() {
            return m_systemUser.isLocalUser();
        }
    }
}
