/*
 * Reads and writes group membership rows (GroupUser) by site, user and group id, through JPQL, one
 * native SQL count and the base DAO's query helpers. Each public method packs its arguments and
 * hands them, with its static join point, to the Spring transaction aspect's around advice, which
 * opens or joins a transaction per the method's @Transactional settings and then runs the matching
 * static aroundBody method that holds the real work. Body methods call each other directly, so
 * nested work shares the caller's transaction instead of going through the advice again. Read
 * methods run read-only and do not roll back on exceptions; write methods roll back on any
 * exception. The join point fields must be filled by the static initializer before any public
 * method runs.
 */
package com.elverel.domain.user.jpa;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.dao.IGroupUserDao;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.entity.GroupUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * JPA access to the group_users table: which site users belong to which groups. Group ids and
 * user ids are the ids of the groups and users tables.
 */
@Repository
public class GroupUserDaoJpa extends BaseDaoJpa<GroupUser> implements IGroupUserDao {
    /**
     * ajc$tjp_0 to ajc$tjp_18 are set once by ajc$preClinit and each is passed to the transaction
     * advice by exactly one public method, describing that method's name, parameters and return
     * type.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;

    static {
        // Runs at class initialization, so every join point field is set before any instance
        // method can pass it to the advice.
        ajc$preClinit();
    }

    /**
     * Fixes GroupUser as the entity type the base DAO works with.
     */
    public GroupUserDaoJpa() {
        super(GroupUser.class);
    }

    /**
     * Read-only transaction that joins an existing one if present and never marks it for rollback.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getNumberOfUsersForGroup(int siteId, int groupId) {
        // Arguments travel to the advice boxed in an Object array; the Object it returns is
        // unboxed back to long.
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure1(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(groupId)}), ajc$tjp_0));
    }

    static final long getNumberOfUsersForGroup_aroundBody0(GroupUserDaoJpa dao, int siteId, int groupId) {
        // Counts every membership of the group in the site, guests included; countQuery turns a
        // null count into 0.
        return dao.countQuery("SELECT COUNT(gu) FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.groupId = ?2", siteId, groupId);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getNumberOfUsersForGroupNoGuest(int siteId, int groupId) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure5(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(groupId)}), ajc$tjp_1));
    }

    static final long getNumberOfUsersForGroupNoGuest_aroundBody4(GroupUserDaoJpa dao, int siteId, int groupId) {
        // Joins group_users to users on user_id and counts only members whose site_role_id is not
        // the GUEST id, so a group of three members where one is a guest gives 2.
        Object count = dao.m_entityManager.createNativeQuery(
                "SELECT COUNT(*) FROM group_users gu JOIN users u ON u.id = gu.user_id "
                + "WHERE gu.site_id = ?1 AND gu.group_id = ?2 AND u.site_role_id <> ?3")
                .setParameter(1, siteId).setParameter(2, groupId).setParameter(3, SiteRole.GUEST.getId())
                .getSingleResult();
        // The native count comes back as an untyped Object whose numeric class depends on the
        // database driver, so it is read through Number.
        return ((Number) count).longValue();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Group> getGroupsForUser(int siteId, int userId) {
        return (List<Group>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure7(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId)}), ajc$tjp_2);
    }

    static final List<Group> getGroupsForUser_aroundBody6(GroupUserDaoJpa dao, int siteId, int userId) {
        // Groups come back in the name-then-id order set by groupsForUser.
        return dao.groupsForUser(siteId, userId).getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public SiteRole getUserSiteRoleFromLicenseUponLoginGroups(int siteId, int userId) {
        return (SiteRole) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure9(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId)}), ajc$tjp_3);
    }

    static final SiteRole getUserSiteRoleFromLicenseUponLoginGroups_aroundBody8(GroupUserDaoJpa dao, int siteId, int userId) {
        // Stays null unless some group qualifies, so a user in no ON_LOGIN group, or only in ones
        // without a minimum role, gets null.
        SiteRole highest = null;
        for (Group group : dao.groupsForUser(siteId, userId).getResultList()) {
            SiteRole role = group.getMinimumSiteRole();
            // A role replaces the current best only when the best is not already greater than or
            // equal to it; with roles A then B where B ranks above A, A is kept first and then B
            // wins, while an equal role later on keeps the earlier one.
            if (group.getGrantLicenseMode() == GrantLicenseMode.ON_LOGIN && role != null
                    && (highest == null || !highest.gte(role))) {
                highest = role;
            }
        }
        return highest;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Group> getGroupsForUserPaged(int siteId, int userId, int pageNumber, int pageSize) {
        return (List<Group>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure11(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId), Conversions.intObject(pageNumber), Conversions.intObject(pageSize)}), ajc$tjp_4);
    }

    static final List<Group> getGroupsForUserPaged_aroundBody10(GroupUserDaoJpa dao, int siteId, int userId, int pageNumber, int pageSize) {
        // Page numbers start at 1 and anything below 1 is treated as 1; page 3 with size 20 skips
        // 40 rows and returns up to 20, in the stable name-then-id order.
        return dao.groupsForUser(siteId, userId)
                .setFirstResult(Math.max(0, pageNumber - 1) * pageSize)
                .setMaxResults(pageSize)
                .getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public ListMultimap<Integer, Integer> getGroupIdsForUsersCrossSite(Collection<Integer> userIds) {
        return (ListMultimap<Integer, Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure13(new Object[] {this, userIds}), ajc$tjp_5);
    }

    static final ListMultimap<Integer, Integer> getGroupIdsForUsersCrossSite_aroundBody12(GroupUserDaoJpa dao, Collection<Integer> userIds) {
        // Keys are user ids and values group ids; the list multimap keeps query order and holds
        // duplicates.
        ListMultimap<Integer, Integer> groupIdsByUserId = ArrayListMultimap.create();
        // A null or empty id list returns an empty multimap without running an IN query on an
        // empty collection.
        if (userIds == null || userIds.isEmpty()) {
            return groupIdsByUserId;
        }
        // Not limited to one site, so the lists hold a user's groups in every site, sorted by user
        // id and then group id.
        for (GroupUser groupUser : dao.queryForMultipleResults(
                "SELECT gu FROM GroupUser gu WHERE gu.userId IN ?1 ORDER BY gu.userId, gu.groupId", userIds)) {
            groupIdsByUserId.put(groupUser.getUserId(), groupUser.getGroupId());
        }
        return groupIdsByUserId;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public ListMultimap<Integer, Integer> getUsersIdsForGroups(int siteId, Collection<Integer> groupIds) {
        return (ListMultimap<Integer, Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure15(new Object[] {this, Conversions.intObject(siteId), groupIds}), ajc$tjp_6);
    }

    static final ListMultimap<Integer, Integer> getUsersIdsForGroups_aroundBody14(GroupUserDaoJpa dao, int siteId, Collection<Integer> groupIds) {
        ListMultimap<Integer, Integer> userIdsByGroupId = ArrayListMultimap.create();
        // Keys are group ids and values user ids in ascending order; groups with no members do not
        // appear, and null or empty group ids give an empty result.
        for (GroupUser groupUser : dao.membersOfGroups(siteId, groupIds)) {
            userIdsByGroupId.put(groupUser.getGroupId(), groupUser.getUserId());
        }
        return userIdsByGroupId;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean isUserMemberOfGroup(int siteId, int userId, int groupId) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure17(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId), Conversions.intObject(groupId)}), ajc$tjp_7));
    }

    static final boolean isUserMemberOfGroup_aroundBody16(GroupUserDaoJpa dao, int siteId, int userId, int groupId) {
        // True when at least one matching row exists; any extra duplicate rows still count as
        // membership.
        return dao.countQuery("SELECT COUNT(gu) FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.userId = ?2 AND gu.groupId = ?3", siteId, userId, groupId) > 0;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean doesUserBelongToLicenseUponLoginGroup(int siteId, int userId) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure19(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId)}), ajc$tjp_8));
    }

    static final boolean doesUserBelongToLicenseUponLoginGroup_aroundBody18(GroupUserDaoJpa dao, int siteId, int userId) {
        // Calls the body directly, so the role lookup runs inside this method's transaction; true
        // exactly when some ON_LOGIN group of the user carries a minimum site role.
        return getUserSiteRoleFromLicenseUponLoginGroups_aroundBody8(dao, siteId, userId) != null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addUsersToGroups(int siteId, Collection<Integer> userGroupTableIdsToAdd, Collection<Integer> groupsToAdd) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure21(new Object[] {this, Conversions.intObject(siteId), userGroupTableIdsToAdd, groupsToAdd}), ajc$tjp_9);
    }

    static final void addUsersToGroups_aroundBody20(GroupUserDaoJpa dao, int siteId, Collection<Integer> userGroupTableIdsToAdd, Collection<Integer> groupsToAdd) {
        // A null collection on either side makes the whole call a no-op.
        if (userGroupTableIdsToAdd == null || groupsToAdd == null) {
            return;
        }
        // Tries every group with every user, so two groups and three users give six add attempts,
        // each skipped if the row already exists.
        for (Integer groupId : groupsToAdd) {
            for (Integer userId : userGroupTableIdsToAdd) {
                addUserToGroup_aroundBody22(dao, siteId, userId, groupId);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addUserToGroup(int siteId, int user, int group) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure23(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(user), Conversions.intObject(group)}), ajc$tjp_10);
    }

    static final void addUserToGroup_aroundBody22(GroupUserDaoJpa dao, int siteId, int user, int group) {
        // Check-then-insert keeps a pair from being added twice when it is already in the table.
        if (!isUserMemberOfGroup_aroundBody16(dao, siteId, user, group)) {
            // The GroupUser constructor takes site, group, then user, which differs from this
            // method's site, user, group parameter order.
            dao.m_entityManager.persist(new GroupUser(siteId, group, user));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addUsersToGroups(int siteId, Map<Integer, Set<Integer>> userIdsByGroupId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure25(new Object[] {this, Conversions.intObject(siteId), userIdsByGroupId}), ajc$tjp_11);
    }

    static final void addUsersToGroups_aroundBody24(GroupUserDaoJpa dao, int siteId, Map<Integer, Set<Integer>> userIdsByGroupId) {
        // A null map is a no-op; a null user set under some key is also skipped by the collection
        // overload's null check.
        if (userIdsByGroupId == null) {
            return;
        }
        for (Map.Entry<Integer, Set<Integer>> entry : userIdsByGroupId.entrySet()) {
            // Each entry adds its user set to just the one group in its key, so users are not
            // added to the other entries' groups.
            addUsersToGroups_aroundBody20(dao, siteId, entry.getValue(), Collections.singleton(entry.getKey()));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeUsersFromGroups(Collection<Integer> userGroupTableIdsToRemove, Collection<Integer> groupsToRemove) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure27(new Object[] {this, userGroupTableIdsToRemove, groupsToRemove}), ajc$tjp_12);
    }

    static final void removeUsersFromGroups_aroundBody26(GroupUserDaoJpa dao, Collection<Integer> userGroupTableIdsToRemove, Collection<Integer> groupsToRemove) {
        // Null or empty on either side returns without issuing a delete.
        if (userGroupTableIdsToRemove == null || userGroupTableIdsToRemove.isEmpty()
                || groupsToRemove == null || groupsToRemove.isEmpty()) {
            return;
        }
        // Not restricted to a site, and it removes every row pairing any listed user with any
        // listed group; as a bulk JPQL delete it bypasses the persistence context, so GroupUser
        // entities already loaded in it are not updated.
        dao.m_entityManager.createQuery("DELETE FROM GroupUser gu WHERE gu.userId IN ?1 AND gu.groupId IN ?2")
                .setParameter(1, userGroupTableIdsToRemove)
                .setParameter(2, groupsToRemove)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByUser(int userId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure29(new Object[] {this, Conversions.intObject(userId)}), ajc$tjp_13);
    }

    static final void deleteByUser_aroundBody28(GroupUserDaoJpa dao, int userId) {
        // Removes the user's memberships in every site, as a bulk delete.
        dao.m_entityManager.createQuery("DELETE FROM GroupUser gu WHERE gu.userId = ?1")
                .setParameter(1, userId)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByUser(int siteId, int userId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure31(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(userId)}), ajc$tjp_14);
    }

    static final void deleteByUser_aroundBody30(GroupUserDaoJpa dao, int siteId, int userId) {
        // Removes only the user's memberships in the given site.
        dao.m_entityManager.createQuery("DELETE FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.userId = ?2")
                .setParameter(1, siteId)
                .setParameter(2, userId)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByGroup(int siteId, int groupId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure33(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(groupId)}), ajc$tjp_15);
    }

    static final void deleteByGroup_aroundBody32(GroupUserDaoJpa dao, int siteId, int groupId) {
        // Empties the group in the given site; the group row itself is not touched.
        dao.m_entityManager.createQuery("DELETE FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.groupId = ?2")
                .setParameter(1, siteId)
                .setParameter(2, groupId)
                .executeUpdate();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getUserIdsOfGroupMembers(int siteId, int groupId) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure35(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(groupId)}), ajc$tjp_16);
    }

    static final List<Integer> getUserIdsOfGroupMembers_aroundBody34(GroupUserDaoJpa dao, int siteId, int groupId) {
        // User ids come back ascending, and the list is empty for a group with no members.
        return dao.m_entityManager.createQuery(
                "SELECT gu.userId FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.groupId = ?2 ORDER BY gu.userId", Integer.class)
                .setParameter(1, siteId)
                .setParameter(2, groupId)
                .getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Set<Integer>> getUserIdsForGroups(int siteId, Set<Integer> userIds, Set<Integer> groupIds) {
        return (Map<Integer, Set<Integer>>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure37(new Object[] {this, Conversions.intObject(siteId), userIds, groupIds}), ajc$tjp_17);
    }

    static final Map<Integer, Set<Integer>> getUserIdsForGroups_aroundBody36(GroupUserDaoJpa dao, int siteId, Set<Integer> userIds, Set<Integer> groupIds) {
        // Keys are group ids and values the given users found in that group; groups where none of
        // those users are members are absent.
        Map<Integer, Set<Integer>> userIdsByGroupId = new HashMap<>();
        // Null or empty user ids return an empty map without querying.
        if (userIds == null || userIds.isEmpty()) {
            return userIdsByGroupId;
        }
        for (GroupUser groupUser : dao.membersOfGroups(siteId, groupIds)) {
            // All members of the groups are loaded and filtered in memory against the requested
            // user set.
            if (userIds.contains(groupUser.getUserId())) {
                userIdsByGroupId.computeIfAbsent(groupUser.getGroupId(), id -> new HashSet<>()).add(groupUser.getUserId());
            }
        }
        return userIdsByGroupId;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Set<Integer>> getUserIdsForGroups(int siteId, Collection<Integer> groupIds) {
        return (Map<Integer, Set<Integer>>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new GroupUserDaoJpa$AjcClosure39(new Object[] {this, Conversions.intObject(siteId), groupIds}), ajc$tjp_18);
    }

    static final Map<Integer, Set<Integer>> getUserIdsForGroups_aroundBody38(GroupUserDaoJpa dao, int siteId, Collection<Integer> groupIds) {
        // Every member of each listed group, keyed by group id; groups with no members are absent,
        // and null or empty group ids give an empty map.
        Map<Integer, Set<Integer>> userIdsByGroupId = new HashMap<>();
        for (GroupUser groupUser : dao.membersOfGroups(siteId, groupIds)) {
            userIdsByGroupId.computeIfAbsent(groupUser.getGroupId(), id -> new HashSet<>()).add(groupUser.getUserId());
        }
        return userIdsByGroupId;
    }


    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getNumberOfGroupsForUser(int siteId, int userId) {
        // Number of distinct membership rows of the user in the site; countQuery maps a null count
        // to 0.
        return countQuery("SELECT COUNT(gu) FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.userId = ?2", siteId, userId);
    }

    private long countQuery(String jpql, Object... params) {
        // A null count from the base helper is reported as 0 rather than passed on.
        Long count = queryForCount(jpql, params);
        return count == null ? 0L : count;
    }

    /** The groups of the site user, by name. */
    private TypedQuery<Group> groupsForUser(int siteId, int userId) {
        // Joins groups to memberships on group id; ordering by name and then id gives ties a fixed
        // order, which keeps paging in getGroupsForUserPaged consistent from page to page.
        return m_entityManager.createQuery(
                "SELECT g FROM UserGroup g, GroupUser gu WHERE gu.groupId = g.id AND gu.siteId = ?1 AND gu.userId = ?2 "
                        + "ORDER BY g.name, g.id", Group.class)
                .setParameter(1, siteId)
                .setParameter(2, userId);
    }

    /** The memberships of the given groups of the site. */
    private List<GroupUser> membersOfGroups(int siteId, Collection<Integer> groupIds) {
        // Guards against an IN clause on a null or empty collection by returning an empty list
        // without any query.
        if (groupIds == null || groupIds.isEmpty()) {
            return Collections.emptyList();
        }
        return queryForMultipleResults(
                "SELECT gu FROM GroupUser gu WHERE gu.siteId = ?1 AND gu.groupId IN ?2 ORDER BY gu.groupId, gu.userId",
                siteId, groupIds);
    }

    /**
     * Builds one static part per public transactional method, holding its name, parameter types
     * and names, and return type, for the advice to receive.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("GroupUserDaoJpa.java", GroupUserDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumberOfUsersForGroup", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:groupId", "", "long"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumberOfUsersForGroupNoGuest", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:groupId", "", "long"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGroupsForUser", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:userId", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserSiteRoleFromLicenseUponLoginGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:userId", "", "com.elverel.domain.user.SiteRole"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGroupsForUserPaged", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int:int:int", "siteId:userId:pageNumber:pageSize", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGroupIdsForUsersCrossSite", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "java.util.Collection", "userIds", "", "com.google.common.collect.ListMultimap"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsersIdsForGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:java.util.Collection", "siteId:groupIds", "", "com.google.common.collect.ListMultimap"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserMemberOfGroup", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int:int", "siteId:userId:groupId", "", "boolean"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "doesUserBelongToLicenseUponLoginGroup", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:userId", "", "boolean"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addUsersToGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:java.util.Collection:java.util.Collection", "siteId:userGroupTableIdsToAdd:groupsToAdd", "", "void"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addUserToGroup", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int:int", "siteId:user:group", "", "void"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addUsersToGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:java.util.Map", "siteId:userIdsByGroupId", "", "void"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUsersFromGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "java.util.Collection:java.util.Collection", "userGroupTableIdsToRemove:groupsToRemove", "", "void"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByUser", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int", "userId", "", "void"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByUser", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:userId", "", "void"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByGroup", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:groupId", "", "void"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserIdsOfGroupMembers", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:int", "siteId:groupId", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserIdsForGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:java.util.Set:java.util.Set", "siteId:userIds:groupIds", "", "java.util.Map"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserIdsForGroups", "com.elverel.domain.user.jpa.GroupUserDaoJpa", "int:java.util.Collection", "siteId:groupIds", "", "java.util.Map"), 118);
    }
}
