/*
 * Reads groups and group memberships through JPQL built on the groups, group and count helpers,
 * which bind positional parameters in order. Each Group row is wrapped in a GroupView together
 * with its Domain, so callers only see IGroup. Most caller-facing overloads first run the plain
 * lookup and then pass the result through visible or checkSite, which compare the caller's site
 * with the group's site. Paged results are cut in memory by page, membership rows are folded into
 * Guava multimaps, and Active Directory sync is handed on to the user management service one group
 * at a time.
 */
package com.elverel.domain.user;

import com.elverel.api.webclient.NameAndDomain;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.dao.IGroupUserDao;
import com.elverel.domain.user.entity.Domain;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.entity.GroupUser;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks up the groups of the sites (the groups table) and their members (group_users). Each site
 * has one All Users group, in the local domain. Groups of another site than the caller's are
 * visible to system admins and service processes only. Site roles that a group grants are never
 * granted here: syncing passes on to the user management service, which checks the licences.
 */
@Service
public class GroupService implements IGroupService {

    /**
     * Exact name of each site's built-in group; GroupView.isAllUsersGroup also requires a local
     * domain, so a group with this name in another domain does not count.
     */
    public static final String ALL_USERS_GROUP_NAME = "All Users";

    /**
     * Common prefix of every group query; the helpers append a WHERE clause to it, so each where
     * string must start with WHERE and a space.
     */
    private static final String GROUP_SELECT = "SELECT g FROM UserGroup g ";

    @PersistenceContext
    private EntityManager m_entityManager;

    private final IGroupUserDao m_groupUserDao;

    private final ISiteService m_siteService;

    private final IUserManagementService m_userManagementService;

    @Autowired
    public GroupService(IGroupUserDao groupUserDao, @Lazy ISiteService siteService,
            @Lazy IUserManagementService userManagementService) {
        m_groupUserDao = groupUserDao;
        m_siteService = siteService;
        m_userManagementService = userManagementService;
    }

    // ---- queries and views -------------------------------------------------------------------

    private List<Group> groups(String where, Object... params) {
        // Parameters are bound as ?1, ?2 and so on in the order given, so the varargs must match
        // the numbering in the where string.
        TypedQuery<Group> query = m_entityManager.createQuery(GROUP_SELECT + where, Group.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }

    /**
     * First row of the query, or null when nothing matches; callers add ORDER BY g.id where
     * several rows could match, so the lowest id wins.
     */
    private Group group(String where, Object... params) {
        List<Group> found = groups(where, params);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Takes a complete JPQL COUNT query rather than a where clause and returns its single Long
     * result.
     */
    private long count(String jpql, Object... params) {
        TypedQuery<Long> query = m_entityManager.createQuery(jpql, Long.class);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query.getSingleResult();
    }

    /**
     * A null domain id gives a null Domain without a database call.
     */
    private Domain domain(Integer domainId) {
        return domainId == null ? null : m_entityManager.find(Domain.class, domainId);
    }

    /**
     * Package-visible so GroupView can reuse it; a null domain is never local.
     */
    static boolean isLocal(IDomain domain) {
        return domain != null && domain.getFamily() == IDomain.Family.LOCAL;
    }

    /**
     * Loads the group's domain with a separate find, so building a list of views costs one domain
     * lookup per group.
     */
    private IGroup view(Group group) {
        return group == null ? null : new GroupView(group, domain(group.getDomainId()));
    }

    private List<IGroup> views(Collection<Group> groups) {
        return groups.stream().map(this::view).collect(Collectors.toList());
    }

    /**
     * Removes duplicates and maps null to an empty list; the HashSet does not keep the input
     * order, so callers sort in the query where order matters.
     */
    private static List<Integer> ids(Collection<Integer> ids) {
        return ids == null ? Collections.emptyList() : new ArrayList<>(new HashSet<>(ids));
    }

    /** A group of another site than the caller's is visible to system admins only. */
    private static <T extends IGroup> T visible(IAuthenticatedUser authenticatedUser, T group)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Callers that see all sites pass without a check; for others any group on a different
        // site raises the exception instead of being filtered out.
        if (group != null && !seesAllSites(authenticatedUser) && group.getSiteId() != authenticatedUser.getSiteId()) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException(
                "Group " + group.getId() + " is not visible to user " + authenticatedUser.getUserId());
        }
        return group;
    }

    /**
     * Rejects the whole list at the first group the caller cannot see, and otherwise returns the
     * same list unchanged.
     */
    private static List<IGroup> visible(IAuthenticatedUser authenticatedUser, List<IGroup> groups)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        for (IGroup group : groups) {
            visible(authenticatedUser, group);
        }
        return groups;
    }

    /**
     * A null caller is treated like a system admin, so the plain lookups that pass no user are not
     * restricted to a site.
     */
    private static boolean seesAllSites(IAuthenticatedUser authenticatedUser) {
        return authenticatedUser == null || authenticatedUser.isSystemAdmin() || authenticatedUser.isServiceProcessUser();
    }

    /**
     * Same rule as visible, applied to a site id before any query runs.
     */
    private static void checkSite(IAuthenticatedUser authenticatedUser, int siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        if (!seesAllSites(authenticatedUser) && siteId != authenticatedUser.getSiteId()) {
            throw new QueryUserDeniedBecauseOfLimitedUserVisibilityException(
                "Site " + siteId + " is not visible to user " + authenticatedUser.getUserId());
        }
    }

    /**
     * Slices an already loaded list in memory; missing start or max mean 0 and the whole list, and
     * negative values are clamped to 0.
     */
    private static <T> PageOfItems<T> page(List<T> all, PagingParams pagingParams) {
        int start = pagingParams == null || pagingParams.startIndex == null ? 0 : Math.max(0, pagingParams.startIndex);
        int max = pagingParams == null || pagingParams.maxItems == null ? all.size() : Math.max(0, pagingParams.maxItems);
        int from = Math.min(start, all.size());
        // The sum is done in long so a large maxItems cannot overflow; e.g. 12 items, start 5, max
        // 10 gives from 5, to 12, and the more-items flag false because to equals the size.
        int to = (int) Math.min((long) from + max, all.size());
        return new PageOfItems<>(new ArrayList<>(all.subList(from, to)), all.size(), to < all.size());
    }

    // ---- lookups by id, name and site --------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public IGroup findGroupById(Integer id) {
        // A null id returns null rather than reaching the entity manager.
        return id == null ? null : view(m_entityManager.find(Group.class, id));
    }

    /** The first group with this name in this domain, whatever its site. */
    @Override
    @Transactional(readOnly = true)
    public IGroup lookupByName(String name, Integer domainId) {
        return view(group("WHERE g.name = ?1 AND g.domainId = ?2 ORDER BY g.id", name, domainId));
    }

    /** The name may carry its domain (DOMAIN\name, the domain's name or short name). */
    private IGroup lookupInSite(String name, Integer siteId) {
        // Null name or site gives null; lookupByName on behalf of a caller turns that into not
        // found.
        if (name == null || siteId == null) {
            return null;
        }
        // Only the first backslash splits the name: for DOM\Sales the domain part is DOM and the
        // group name is Sales, and without a backslash the group is matched by name alone in any
        // domain of the site.
        int slash = name.indexOf('\\');
        if (slash < 0) {
            return view(group("WHERE g.siteId = ?1 AND g.name = ?2 ORDER BY g.id", siteId, name));
        }
        // The domain part matches either the domain's name or its short name, since ?3 is used on
        // both sides of the OR.
        return view(group("WHERE g.siteId = ?1 AND g.name = ?2 AND g.domainId IN "
            + "(SELECT d.id FROM Domain d WHERE d.name = ?3 OR d.shortName = ?3) ORDER BY g.id",
            siteId, name.substring(slash + 1), name.substring(0, slash)));
    }

    @Override
    @Transactional(readOnly = true)
    public IGroup getAllUsersGroup(Integer siteId) {
        // Matches the All Users name only in domains whose family is the local one, so an Active
        // Directory group of the same name is not returned.
        return siteId == null ? null : view(group("WHERE g.siteId = ?1 AND g.name = ?2 AND g.domainId IN "
            + "(SELECT d.id FROM Domain d WHERE d.familyName = ?3) ORDER BY g.id",
            siteId, ALL_USERS_GROUP_NAME, IDomain.Family.LOCAL.getStrIdentifier()));
    }

    @Override
    public Integer getAllUsersGroupId(Integer siteId) {
        IGroup group = getAllUsersGroup(siteId);
        return group == null ? null : group.getId();
    }

    @Override
    @Transactional(readOnly = true)
    public int getCountBySite(int siteId) {
        return (int) count("SELECT COUNT(g) FROM UserGroup g WHERE g.siteId = ?1", siteId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IGroup> getGroups(int siteId) {
        return views(groups("WHERE g.siteId = ?1 ORDER BY g.name, g.id", siteId));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IGroup> getGroupsForUser(int userId) {
        // Ignores sites: returns every group the user belongs to, sorted by name and then id.
        return views(groups("WHERE g.id IN (SELECT gu.groupId FROM GroupUser gu WHERE gu.userId = ?1) "
            + "ORDER BY g.name, g.id", userId));
    }

    @Override
    public String getGroupsString(int userId) {
        // Built from getGroupsForUser, so unlike the two-argument overload it is not restricted to
        // one site.
        return groupsString(getGroupsForUser(userId));
    }

    /** The fully qualified names of the user's groups, comma separated, in name order. */
    @Override
    public String getGroupsString(int siteId, int userId) {
        // Membership rows come from the group-user DAO for the given site and are wrapped in views
        // before joining.
        return groupsString(views(m_groupUserDao.getGroupsForUser(siteId, userId)));
    }

    private static String groupsString(List<IGroup> groups) {
        // Sorting is on the fully qualified string, so e.g. a group Zeta with no domain and
        // DOM\Alpha give DOM\Alpha,Zeta.
        return groups.stream().map(IGroup::getFullyQualifiedName).sorted().collect(Collectors.joining(","));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IGroup> getGroupsByIds(Collection<Integer> groupIds) {
        List<Integer> ids = ids(groupIds);
        // Duplicates are dropped before the IN query, and an empty or null input returns a new
        // empty list without querying.
        return ids.isEmpty() ? new ArrayList<>() : views(groups("WHERE g.id IN ?1 ORDER BY g.id", ids));
    }

    @Override
    @Transactional(readOnly = true)
    public void verifyGroupIds(IAuthenticatedUser authenticatedUser, Collection<Integer> groupIds) {
        // Deduplication matters for the count check below: ids [3, 3, 7] become [3, 7], so both
        // groups found on the site give a count of 2 that matches.
        List<Integer> ids = ids(groupIds);
        if (ids.isEmpty()) {
            return;
        }
        long onSite = count("SELECT COUNT(g) FROM UserGroup g WHERE g.siteId = ?1 AND g.id IN ?2",
            authenticatedUser.getSiteId(), ids);
        // Any id that is unknown or belongs to another site makes the count fall short, and the
        // whole call fails.
        if (onSite != ids.size()) {
            throw new IllegalArgumentException("Some group ids do not belong to site " + authenticatedUser.getSiteId());
        }
    }

    /** Page indexes start at 1. */
    @Override
    @Transactional(readOnly = true)
    public List<IGroup> getGroups(IAuthenticatedUser authenticatedUser, int siteId, int pageIndex, int pageSize) {
        // Unlike the other site checks, a site the caller cannot see yields an empty list instead
        // of an exception.
        if (!seesAllSites(authenticatedUser) && siteId != authenticatedUser.getSiteId()) {
            return new ArrayList<>();
        }
        // Database paging: pageIndex 3 with pageSize 20 skips 40 rows, and a pageIndex of 0 or
        // less starts at the first row.
        return views(m_entityManager.createQuery(GROUP_SELECT + "WHERE g.siteId = ?1 ORDER BY g.name, g.id", Group.class)
            .setParameter(1, siteId).setFirstResult(Math.max(0, pageIndex - 1) * pageSize).setMaxResults(pageSize)
            .getResultList());
    }

    /**
     * Filters on the site (siteId, else the caller's), the name (name: equals, or a match with *
     * as wildcard), the domain (domainName) and the minimum site role; sorts on name, domainName
     * or userCount.
     */
    @Override
    @Transactional(readOnly = true)
    public PageOfItems<IGroupSearchResult> searchGroups(IAuthenticatedUser authenticatedUser,
            FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A null filter behaves like an empty one, so only the site condition applies.
        FilterParams filter = filterParams == null ? FilterParams.EMPTY : filterParams;
        // The filter chooses the site, falling back to the caller's, and checkSite then rejects a
        // site the caller may not see.
        Integer siteId = filter.getSiteId(authenticatedUser);
        checkSite(authenticatedUser, siteId);
        List<Object> params = new ArrayList<>();
        params.add(siteId);
        // The site is always ?1; every later condition appends its value to params first and then
        // uses params.size() as its placeholder number, e.g. name and domainName give ?2 and ?3.
        StringBuilder where = new StringBuilder("WHERE g.siteId = ?1");
        String name = filter.getEqualsValue("name");
        String match = filter.getMatchValue("name");
        if (name != null) {
            // An exact name filter takes precedence, and a match filter is then ignored.
            params.add(name);
            where.append(" AND g.name = ?").append(params.size());
        } else if (match != null) {
            // Both the pattern and the column are lowercased, so the match ignores case; Sales*
            // becomes sales% in LIKE.
            params.add(match.toLowerCase().replace('*', '%'));
            where.append(" AND LOWER(g.name) LIKE ?").append(params.size());
        }
        String domainName = filter.getEqualsValue("domainName");
        if (domainName != null) {
            params.add(domainName);
            where.append(" AND g.domainId IN (SELECT d.id FROM Domain d WHERE d.name = ?").append(params.size()).append(")");
        }
        String minimumSiteRole = filter.getEqualsValue("minimumSiteRole");
        if (minimumSiteRole != null) {
            // An unrecognised role name is bound as -1, so the role condition is still added
            // rather than dropped.
            SiteRole role = SiteRole.fromString(minimumSiteRole);
            params.add(role == null ? -1 : role.getId());
            where.append(" AND g.minimumSiteRoleId = ?").append(params.size());
        }
        // Rows come back ordered by name and id, and each one costs a separate DAO call to count
        // its members.
        List<GroupSearchView> found = groups(where + " ORDER BY g.name, g.id", params.toArray()).stream()
            .map(g -> new GroupSearchView(new GroupView(g, domain(g.getDomainId())),
                (int) m_groupUserDao.getNumberOfUsersForGroup(g.getSiteId(), g.getId())))
            .collect(Collectors.toList());
        // Only the first sort clause is applied because of the break; with none the query's name
        // order stays.
        for (SortOrderClause clause : sortOrderClauses == null ? Collections.<SortOrderClause>emptyList() : sortOrderClauses) {
            java.util.Comparator<GroupSearchView> order = "userCount".equals(clause.fieldShortName)
                ? java.util.Comparator.comparingInt(GroupSearchView::getUserCount)
                : "domainName".equals(clause.fieldShortName)
                ? java.util.Comparator.comparing(v -> String.valueOf(v.getDomainName()))
                : java.util.Comparator.comparing(v -> String.valueOf(v.getName()).toLowerCase());
            // Name sorting ignores case; a null domain name sorts as the text null, since
            // String.valueOf turns null into that string.
            found.sort(clause.ascending ? order : order.reversed());
            break;
        }
        return page(new ArrayList<IGroupSearchResult>(found), pagingParams);
    }

    /** DOMAIN\name; a group without a domain goes by its name alone. */
    @Override
    public String constructFullyQualifiedName(String domainName, String groupName) {
        return domainName == null || domainName.isEmpty() ? groupName : domainName + "\\" + groupName;
    }

    @Override
    @Transactional(readOnly = true)
    public IGroup getGroupForLuid(String luid, int currentSiteId) {
        // A null or malformed luid returns null rather than throwing, because the
        // IllegalArgumentException from UUID.fromString is caught.
        UUID uuid;
        try {
            uuid = luid == null ? null : UUID.fromString(luid);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The group must also belong to the given site, so a luid from another site is not found.
        return uuid == null ? null : view(group("WHERE g.luid = ?1 AND g.siteId = ?2", uuid, currentSiteId));
    }

    @Override
    @Transactional(readOnly = true)
    public int getNumberOfUsersForGroup(int groupId) {
        return (int) count("SELECT COUNT(gu) FROM GroupUser gu WHERE gu.groupId = ?1", groupId);
    }

    /** All groups of all sites for system admins, those of the caller's site for anyone else. */
    @Override
    @Transactional(readOnly = true)
    public int getAllGroupsCount(IAuthenticatedUser authenticatedUser) {
        return seesAllSites(authenticatedUser) ? (int) count("SELECT COUNT(g) FROM UserGroup g")
            : getCountBySite(authenticatedUser.getSiteId());
    }

    @Override
    @Transactional(readOnly = true)
    public long getGroupCountByDomainId(IAuthenticatedUser authenticatedUser, int domainId) {
        // For callers restricted to a site, only groups of that domain on the caller's site are
        // counted.
        return seesAllSites(authenticatedUser)
            ? count("SELECT COUNT(g) FROM UserGroup g WHERE g.domainId = ?1", domainId)
            : count("SELECT COUNT(g) FROM UserGroup g WHERE g.domainId = ?1 AND g.siteId = ?2", domainId,
                authenticatedUser.getSiteId());
    }

    /** Not found when the group does not exist or belongs to a site the caller cannot see. */
    @Override
    public IGroup getGroupById(IAuthenticatedUser authenticatedUser, int id) {
        // A hidden group raises the same not-found error as a missing one, so the caller cannot
        // tell the two apart.
        IGroup group = findGroupById(id);
        if (group == null || !(seesAllSites(authenticatedUser) || group.getSiteId() == authenticatedUser.getSiteId())) {
            throw new NotFoundException(CommonErrorCode.GROUP_NOT_FOUND, "Group " + id + " could not be found.");
        }
        return group;
    }

    /** The group of the caller's site with this name in the domain of this name or nickname. */
    @Override
    @Transactional(readOnly = true)
    public IGroup findGroupByNameAndDomain(IAuthenticatedUser authenticatedUser, String nickname, String domainName) {
        // Always searches the caller's site; the domain may be given by its name or its short
        // name.
        return view(group("WHERE g.siteId = ?1 AND g.name = ?2 AND g.domainId IN "
            + "(SELECT d.id FROM Domain d WHERE d.name = ?3 OR d.shortName = ?3) ORDER BY g.id",
            authenticatedUser.getSiteId(), nickname, domainName));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getExistingGroupIds(IAuthenticatedUser authenticatedUser, Collection<Integer> inputGroupIds) {
        List<Integer> ids = ids(inputGroupIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids that are unknown or on other sites are left out without error; the rest come back
        // once each, in ascending order.
        return m_entityManager.createQuery("SELECT g.id FROM UserGroup g WHERE g.siteId = ?1 AND g.id IN ?2 ORDER BY g.id",
            Integer.class).setParameter(1, authenticatedUser.getSiteId()).setParameter(2, ids).getResultList();
    }

    // ---- lookups on behalf of a caller -------------------------------------------------------

    @Override
    public IGroup findGroupById(IAuthenticatedUser authenticatedUser, Integer id)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Null id or unknown group returns null; an existing group on a site the caller cannot see
        // raises the visibility exception.
        return visible(authenticatedUser, findGroupById(id));
    }

    @Override
    public IGroup lookupByName(IAuthenticatedUser authenticatedUser, String name, Integer siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // lookupInSite accepts DOMAIN\name or a bare name, and returns null for a null name or
        // site.
        final IGroup group = lookupInSite(name, siteId);
        if (group == null) {
            // the callers on behalf of a user take an unknown group as not found
            throw new NotFoundException(CommonErrorCode.GROUP_NOT_FOUND, "Group " + name + " could not be found.");
        }
        // A found group on a site the caller cannot see raises the visibility exception rather
        // than not found.
        return visible(authenticatedUser, group);
    }

    @Override
    public IGroup getGroupForLuid(IAuthenticatedUser authenticatedUser, String luid, int siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        return visible(authenticatedUser, getGroupForLuid(luid, siteId));
    }

    @Override
    public IGroup getAllUsersGroup(IAuthenticatedUser authenticatedUser, Integer siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        return visible(authenticatedUser, getAllUsersGroup(siteId));
    }

    @Override
    public int getCountBySite(IAuthenticatedUser authenticatedUser, int siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Checks the site before counting, so a hidden site raises an exception instead of
        // returning a count.
        checkSite(authenticatedUser, siteId);
        return getCountBySite(siteId);
    }

    @Override
    public List<IGroup> getGroups(IAuthenticatedUser authenticatedUser, int siteId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        checkSite(authenticatedUser, siteId);
        return getGroups(siteId);
    }

    @Override
    public List<IGroup> getGroupsByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> groupIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Fails as a whole if any requested group lies on a site the caller cannot see.
        return visible(authenticatedUser, getGroupsByIds(groupIds));
    }

    @Override
    public List<IGroup> getGroupsForUser(IAuthenticatedUser authenticatedUser, int userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        return visible(authenticatedUser, getGroupsForUser(userId));
    }

    @Override
    public PageOfItems<IGroup> getGroupsForUser(IAuthenticatedUser authenticatedUser, int userId,
            PagingParams pagingParams) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // Loads all of the user's groups, checks visibility, and then pages the list in memory.
        return page(getGroupsForUser(authenticatedUser, userId), pagingParams);
    }

    @Override
    public int getNumberOfUsersForGroup(IAuthenticatedUser authenticatedUser, int groupId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // A missing group counts as 0 users, and a hidden one raises the visibility exception
        // before any counting.
        IGroup group = findGroupById(authenticatedUser, groupId);
        return group == null ? 0 : (int) m_groupUserDao.getNumberOfUsersForGroup(group.getSiteId(), groupId);
    }

    /** The groups of the site with these names (DOMAIN\name or name); unknown names are left out. */
    @Override
    public List<IGroup> resolveAndGetGroupIdentities(IAuthenticatedUser authenticatedUser, List<String> groupNames,
            int siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
        // The site is checked once up front; names are then resolved in the order given, and a
        // null list gives an empty result.
        checkSite(authenticatedUser, siteId);
        List<IGroup> found = new ArrayList<>();
        for (String name : groupNames == null ? Collections.<String>emptyList() : groupNames) {
            IGroup group = lookupInSite(name, siteId);
            if (group != null) {
                found.add(group);
            }
        }
        return found;
    }

    @Override
    @Transactional(readOnly = true)
    public ListMultimap<Integer, Integer> getGroupMappingForUsers(IAuthenticatedUser authenticatedUser, Set<Integer> userIds) {
        // Keyed by group id; since rows arrive ordered by group and then user, each group's list
        // of user ids is ascending, e.g. rows (5,1), (5,2), (9,1) give 5 to [1, 2] and 9 to [1].
        ListMultimap<Integer, Integer> usersByGroup = ArrayListMultimap.create();
        for (GroupUser groupUser : memberships(authenticatedUser, userIds)) {
            usersByGroup.put(groupUser.getGroupId(), groupUser.getUserId());
        }
        return usersByGroup;
    }

    @Override
    @Transactional(readOnly = true)
    public ListMultimap<Integer, Integer> getGroupUserMappingForUsers(IAuthenticatedUser authenticatedUser, List<Integer> userIds) {
        // Keyed by user id instead; the same rows (5,1), (5,2), (9,1) give 1 to [5, 9] and 2 to
        // [5].
        ListMultimap<Integer, Integer> groupsByUser = ArrayListMultimap.create();
        for (GroupUser groupUser : memberships(authenticatedUser, userIds)) {
            groupsByUser.put(groupUser.getUserId(), groupUser.getGroupId());
        }
        return groupsByUser;
    }

    private List<GroupUser> memberships(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds) {
        // Empty or null user ids return an empty list without querying, and duplicate ids are
        // dropped.
        List<Integer> ids = ids(userIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Memberships are limited to the caller's site, so users' groups on other sites do not
        // appear.
        return m_entityManager.createQuery("SELECT gu FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.userId IN ?2 "
            + "ORDER BY gu.groupId, gu.userId", GroupUser.class)
            .setParameter(1, authenticatedUser.getSiteId()).setParameter(2, ids).getResultList();
    }

    /**
     * Syncs each named Active Directory group of the caller's site through the user management
     * service, keeping the site role and grant mode the group has; no licence is granted here.
     */
    @Override
    public void syncActiveDirectoryGroups(IAuthenticatedUser authenticatedUser, List<NameAndDomain> groups) {
        // A null list syncs nothing; each entry is looked up on the caller's site by name and by
        // domain name or short name.
        for (NameAndDomain nameAndDomain : groups == null ? Collections.<NameAndDomain>emptyList() : groups) {
            IGroup group = findGroupByNameAndDomain(authenticatedUser, nameAndDomain.m_name, nameAndDomain.m_domainName);
            // An explicit grant mode in the request wins, though an unknown string parses to null;
            // otherwise the existing group's mode is kept, and a group that does not exist yet
            // gets null.
            GrantLicenseMode mode = nameAndDomain.m_grantLicenseMode != null
                ? GrantLicenseMode.fromString(nameAndDomain.m_grantLicenseMode)
                : group == null ? null : group.getGrantLicenseMode();
            // The current minimum site role is passed on unchanged, and null for a group not
            // found.
            m_userManagementService.syncActiveDirectoryGroup(authenticatedUser, nameAndDomain.m_name,
                nameAndDomain.m_domainName, group == null ? null : group.getMinimumSiteRole(), false, false, mode, null);
        }
    }

    // ---- views -------------------------------------------------------------------------------

    /** A group row with its domain, as IGroup; the site is looked up when asked for. */
    private class GroupView implements IGroup {
        private final Group m_group;
        private final Domain m_domain;

        GroupView(Group group, Domain domain) {
            m_group = group;
            m_domain = domain;
        }

        public String getName() {
            return m_group.getName();
        }

        public IDomain getDomain() {
            return m_domain;
        }

        /**
         * Not cached: each call goes to the site service with the group's site id.
         */
        public ISite getSite() {
            return m_siteService.getSite(m_group.getSiteId());
        }

        public int getId() {
            return m_group.getId();
        }

        public boolean isAllUsersGroup() {
            // Requires both the reserved name and a local domain, matching the query in
            // getAllUsersGroup.
            return ALL_USERS_GROUP_NAME.equals(m_group.getName()) && isLocal(m_domain);
        }

        public String getFullyQualifiedName() {
            return constructFullyQualifiedName(m_domain == null ? null : m_domain.getName(), m_group.getName());
        }

        public String getLuid() {
            // The stored UUID is returned in its standard string form, or null when the row has
            // none.
            return m_group.getLuid() == null ? null : m_group.getLuid().toString();
        }

        public boolean isLocalGroup() {
            return isLocal(m_domain);
        }

        public Date getCreatedAt() {
            return m_group.getCreatedAt();
        }

        public Date getUpdatedAt() {
            return m_group.getUpdatedAt();
        }

        public SiteRole getMinimumSiteRole() {
            return m_group.getMinimumSiteRole();
        }

        public GrantLicenseMode getGrantLicenseMode() {
            return m_group.getGrantLicenseMode();
        }

        public int getSiteId() {
            return m_group.getSiteId();
        }
    }

    /**
     * Pairs a group view with a member count computed when the search ran; the count is not
     * refreshed later.
     */
    private static class GroupSearchView implements IGroupSearchResult {
        private final IGroup m_group;
        private final int m_userCount;

        GroupSearchView(IGroup group, int userCount) {
            m_group = group;
            m_userCount = userCount;
        }

        public int getId() {
            return m_group.getId();
        }

        public int getSiteId() {
            return m_group.getSiteId();
        }

        public String getLuid() {
            return m_group.getLuid();
        }

        public String getName() {
            return m_group.getName();
        }

        public int getDomainId() {
            // A group without a domain reports domain id 0 and null domain names.
            return m_group.getDomain() == null ? 0 : m_group.getDomain().getId();
        }

        public String getDomainName() {
            return m_group.getDomain() == null ? null : m_group.getDomain().getName();
        }

        public String getDomainShortName() {
            return m_group.getDomain() == null ? null : m_group.getDomain().getShortName();
        }

        public String getFullyQualifiedName() {
            return m_group.getFullyQualifiedName();
        }

        public int getUserCount() {
            return m_userCount;
        }

        public boolean isAllUsersGroup() {
            return m_group.isAllUsersGroup();
        }

        public boolean isLocalGroup() {
            return m_group.isLocalGroup();
        }

        public String getMinimumSiteRole() {
            // The role and grant mode are returned as their string identifiers, or null when the
            // group has none.
            return m_group.getMinimumSiteRole() == null ? null : m_group.getMinimumSiteRole().getStrIdentifier();
        }

        public String getGrantLicenseMode() {
            return m_group.getGrantLicenseMode() == null ? null : m_group.getGrantLicenseMode().getStrIdentifier();
        }
    }
}
