/*
 * Reads and writes Permission rows, each holding an authorizable type and id, a grantee type and
 * id, a capability id, an integer value and a site id, using JPQL through queryForMultipleResults
 * and the entity manager, and native SQL for the ownership and project-leader checks. The
 * unqualified AuthorizableType is the imported content enum, because a single-type import takes
 * precedence over the same-named type in this package. Most fetches go through permissionsOf,
 * which orders rows by id and can drop grants made to excluded users. The two comparison methods
 * turn a container's permissions or templates into a set of four-part keys, and idsDifferingFrom
 * checks each content item against that set. Read methods run in read-only transactions that do
 * not roll back on exceptions, and write methods roll back on any exception.
 */
package com.elverel.domain.authorization;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.entity.Permission;
import com.elverel.domain.authorization.entity.PermissionTemplate;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * JPA access to the explicit permissions (next_gen_permissions): the value (allow or deny, for a
 * user or a group) that a grantee is given for one capability on one authorizable. The fetch
 * methods leave out the permissions granted to the excluded users (null excludes none).
 */
@Repository
public class PermissionDaoJpa extends BaseDaoJpa<Permission> implements IPermissionDao {
    /**
     * Static join point descriptors, one for each of the ten read methods, in the order those
     * methods appear below; each read method passes its own descriptor to the transaction advice.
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

    static {
        // Fills the descriptors when the class loads, so they are already set before any read
        // method passes one to the advice.
        ajc$preClinit();
    }

    public PermissionDaoJpa() {
        super(Permission.class);
    }

    /**
     * Returns every permission on one authorizable in id order, leaving out the rows granted
     * directly to the excluded users; the work is handed to the transaction aspect's around
     * advice, and the static method named after this one holds the query.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Permission> fetchAllPermissionsForAuthorizable(int authorizableId, AuthorizableType authorizableType, Collection<Integer> excludedUserIds) {
        // The closure takes its arguments as an Object array, so the int id is boxed with
        // Conversions.intObject, and the advice's Object result is cast back to a list.
        return (List<Permission>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure1(new Object[] {this, Conversions.intObject(authorizableId), authorizableType, excludedUserIds}), ajc$tjp_0);
    }

    static final List<Permission> fetchAllPermissionsForAuthorizable_aroundBody0(PermissionDaoJpa dao, int authorizableId, AuthorizableType authorizableType, Collection<Integer> excludedUserIds) {
        // A one-element list lets the IN query in permissionsOf serve a single authorizable as
        // well as many.
        return dao.permissionsOf(authorizableType, Collections.singletonList(authorizableId), excludedUserIds);
    }

    /**
     * Gives the same result as the id-based overload, with the type and id read from the
     * authorizable; a null authorizable throws a NullPointerException at getAuthorizableType.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Permission> fetchAllPermissionsForAuthorizable(IAuthorizable authorizable, Collection<Integer> excludedUserIds) {
        return (List<Permission>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure3(new Object[] {this, authorizable, excludedUserIds}), ajc$tjp_1);
    }

    static final List<Permission> fetchAllPermissionsForAuthorizable_aroundBody2(PermissionDaoJpa dao, IAuthorizable authorizable, Collection<Integer> excludedUserIds) {
        return dao.permissionsOf(authorizable.getAuthorizableType(), Collections.singletonList(authorizable.getId()), excludedUserIds);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Permission> fetchAllPermissionsForAuthorizables(AuthorizableType authorizableType, Collection<Integer> authorizableIds, Collection<Integer> excludedUserIds) {
        // One query covers all the ids; a null or empty id list gives an empty list without
        // touching the database.
        return (List<Permission>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure5(new Object[] {this, authorizableType, authorizableIds, excludedUserIds}), ajc$tjp_2);
    }

    static final List<Permission> fetchAllPermissionsForAuthorizables_aroundBody4(PermissionDaoJpa dao, AuthorizableType authorizableType, Collection<Integer> authorizableIds, Collection<Integer> excludedUserIds) {
        return dao.permissionsOf(authorizableType, authorizableIds, excludedUserIds);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Permission> fetchPermissions(AuthorizableType authorizableType, IPermission.GranteeType granteeType, Collection<Integer> authorizableIds, Collection<Integer> granteeIds, Collection<Integer> capIds, int siteId) {
        return (List<Permission>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure7(new Object[] {this, authorizableType, granteeType, authorizableIds, granteeIds, capIds, Conversions.intObject(siteId)}), ajc$tjp_3);
    }

    static final List<Permission> fetchPermissions_aroundBody6(PermissionDaoJpa dao, AuthorizableType authorizableType, IPermission.GranteeType granteeType, Collection<Integer> authorizableIds, Collection<Integer> granteeIds, Collection<Integer> capIds, int siteId) {
        // No row can match an empty IN list, so a null or empty list of authorizables, grantees or
        // capabilities returns a new empty list and runs no query.
        if (isEmpty(authorizableIds) || isEmpty(granteeIds) || isEmpty(capIds)) {
            return new ArrayList<>();
        }
        // The positional parameters ?1 to ?6 are bound in the order the arguments follow the query
        // string, so that order must match the numbering.
        return dao.queryForMultipleResults(
                "SELECT p FROM Permission p WHERE p.authorizableType = ?1 AND p.granteeType = ?2 AND p.authorizableId IN (?3)"
                        + " AND p.granteeId IN (?4) AND p.capabilityId IN (?5) AND p.siteId = ?6 ORDER BY p.id",
                authorizableType, granteeType, authorizableIds, granteeIds, capIds, siteId);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Permission> fetchProjectLeaderPermissionsForProject(int projectId) {
        return (List<Permission>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure9(new Object[] {this, Conversions.intObject(projectId)}), ajc$tjp_4);
    }

    static final List<Permission> fetchProjectLeaderPermissionsForProject_aroundBody8(PermissionDaoJpa dao, int projectId) {
        // Matches any project_leader row on the project, whatever its grantee or value, so deny
        // rows are returned along with allow rows.
        return dao.queryForMultipleResults(
                "SELECT p FROM Permission p, Capability c WHERE c.id = p.capabilityId AND c.cap = ?1"
                        + " AND p.authorizableType = ?2 AND p.authorizableId = ?3 ORDER BY p.id",
                Cap.project_leader, AuthorizableType.Project, projectId);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean isUserProjectLeaderOrProjectOwner(Integer userId) {
        // The advice returns Object, so the boolean result is unboxed with
        // Conversions.booleanValue.
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure11(new Object[] {this, userId}), ajc$tjp_5));
    }

    static final boolean isUserProjectLeaderOrProjectOwner_aroundBody10(PermissionDaoJpa dao, Integer userId) {
        // A null user id answers false and runs neither query.
        if (userId == null) {
            return false;
        }
        // A native COUNT(*) comes back as a Number whose exact type depends on the database
        // driver, so it is read through longValue.
        Number count = (Number) dao.m_entityManager.createNativeQuery(
                "SELECT COUNT(*) FROM projects WHERE owner_id = ?1")
                .setParameter(1, userId)
                .getSingleResult();
        // The || stops at the first true, so the permission query runs only when the user owns no
        // project; a null projectId makes it look for an allowing project_leader grant on any
        // project.
        return count.longValue() > 0
                || dao.hasAllowedPermission(userId, Cap.project_leader, null);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean isUserInheritedProjectLeader(int userId, int projectId) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure13(new Object[] {this, Conversions.intObject(userId), Conversions.intObject(projectId)}), ajc$tjp_6));
    }

    static final boolean isUserInheritedProjectLeader_aroundBody12(PermissionDaoJpa dao, int userId, int projectId) {
        // True only for an allowing inherited_project_leader row on this project, given to the
        // user directly or to a group the user belongs to.
        return dao.hasAllowedPermission(userId, Cap.inherited_project_leader, projectId);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public boolean doesUserOwnContentInProject(int userId, int projectId) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure15(new Object[] {this, Conversions.intObject(userId), Conversions.intObject(projectId)}), ajc$tjp_7));
    }

    static final boolean doesUserOwnContentInProject_aroundBody14(PermissionDaoJpa dao, int userId, int projectId) {
        // Adds the four counts in one statement; each subquery reuses ?1 and ?2, so one pair of
        // bound values serves all four, e.g. 2 workbooks and 1 flow give 3 and the answer is true.
        Number count = (Number) dao.m_entityManager.createNativeQuery(
                "SELECT (SELECT COUNT(*) FROM workbooks WHERE project_id = ?1 AND owner_id = ?2)"
                        + " + (SELECT COUNT(*) FROM datasources WHERE project_id = ?1 AND owner_id = ?2)"
                        + " + (SELECT COUNT(*) FROM flows WHERE project_id = ?1 AND owner_id = ?2)"
                        + " + (SELECT COUNT(*) FROM metrics WHERE project_id = ?1 AND owner_id = ?2)")
                .setParameter(1, projectId)
                .setParameter(2, userId)
                .getSingleResult();
        return count.longValue() > 0;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Integer> getContentIdsWithDifferentPermissionsFromContainer(AuthorizableType containerType, int containerId, AuthorizableType contentType, List<Integer> contentIds, List<Integer> capabilityIds) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure17(new Object[] {this, containerType, Conversions.intObject(containerId), contentType, contentIds, capabilityIds}), ajc$tjp_8);
    }

    static final List<Integer> getContentIdsWithDifferentPermissionsFromContainer_aroundBody16(PermissionDaoJpa dao, AuthorizableType containerType, int containerId, AuthorizableType contentType, List<Integer> contentIds, List<Integer> capabilityIds) {
        // Each key is a four-element list, and lists compare and hash by their elements, so this
        // set compares as a set of (grantee type, grantee id, capability id, value) tuples and
        // duplicate rows collapse into one.
        Set<List<Object>> containerPermissions = new HashSet<>();
        for (Permission permission : dao.permissionsOf(containerType, Collections.singletonList(containerId), null)) {
            // A null capabilityIds keeps every capability; an empty list keeps none, which leaves
            // the container set empty, and since the content sets are filtered the same way, no
            // content id is then reported.
            if (capabilityIds == null || capabilityIds.contains(permission.getCapabilityId())) {
                containerPermissions.add(key(permission.getGranteeType(), permission.getGranteeId(),
                        permission.getCapabilityId(), permission.getPermission()));
            }
        }
        return dao.idsDifferingFrom(containerPermissions, contentType, contentIds, capabilityIds);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Integer> getContentIdsWithDifferentPermissionsFromContainerTemplates(IPermissionTemplate.TemplateType templateType, ContainerType containerType, int containerId, AuthorizableType contentType, List<Integer> contentIds, List<Integer> capabilityIds) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new PermissionDaoJpa$AjcClosure19(new Object[] {this, templateType, containerType, Conversions.intObject(containerId), contentType, contentIds, capabilityIds}), ajc$tjp_9);
    }

    static final List<Integer> getContentIdsWithDifferentPermissionsFromContainerTemplates_aroundBody18(PermissionDaoJpa dao, IPermissionTemplate.TemplateType templateType, ContainerType containerType, int containerId, AuthorizableType contentType, List<Integer> contentIds, List<Integer> capabilityIds) {
        Set<List<Object>> containerPermissions = new HashSet<>();
        // The container side comes from its template rows of the given template type, not from the
        // container's own permissions; the content side is still read from Permission rows.
        for (PermissionTemplate template : dao.m_entityManager.createQuery(
                "SELECT t FROM PermissionTemplate t WHERE t.templateType = ?1 AND t.containerType = ?2 AND t.containerId = ?3",
                PermissionTemplate.class)
                .setParameter(1, templateType)
                .setParameter(2, containerType)
                .setParameter(3, containerId)
                .getResultList()) {
            if (capabilityIds == null || capabilityIds.contains(template.getCapabilityId())) {
                containerPermissions.add(key(template.getGranteeType(), template.getGranteeId(),
                        template.getCapabilityId(), template.getPermission()));
            }
        }
        return dao.idsDifferingFrom(containerPermissions, contentType, contentIds, capabilityIds);
    }

    /**
     * Copies the permissions of the authorizable (srcType, srcId) to the authorizable (dstType,
     * dstId), giving the copies the site id castSiteIDsTo.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void copyPermissions(AuthorizableType srcType, int srcId, AuthorizableType dstType, int dstId, int castSiteIDsTo) {
        // Adds new rows for the destination built from each source row, without deleting anything
        // already on the destination; an exception rolls back every row added in the call.
        for (Permission permission : permissionsOf(srcType, Collections.singletonList(srcId), null)) {
            m_entityManager.persist(new Permission(dstType, dstId, permission.getGranteeType(), permission.getGranteeId(),
                    permission.getCapabilityId(), permission.getPermission(), castSiteIDsTo));
        }
    }

    /**
     * Copies the permissions of the authorizable (dstType, sourceId) to each authorizable of
     * srcType listed in targetIds, giving the copies the site id castSiteIDsTo. (Callers pass the
     * targets first and the one source after them.)
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void copyPermissions(AuthorizableType srcType, List<Integer> targetIds, AuthorizableType dstType, int sourceId,
                                int castSiteIDsTo) {
        // A null or empty target list copies nothing.
        if (isEmpty(targetIds)) {
            return;
        }
        for (Integer targetId : targetIds) {
            // The types swap places in this call: dstType with sourceId names the source and
            // srcType with each target id names the destination, e.g. targets [5, 6] and source 9
            // copy 9's rows to 5 and then to 6, reading 9's rows again for each target.
            copyPermissions(dstType, sourceId, srcType, targetId, castSiteIDsTo);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deletePermissions(AuthorizableType authType, List<Integer> authorizableIds) {
        if (isEmpty(authorizableIds)) {
            return;
        }
        // A bulk JPQL DELETE runs in the database and does not go through Permission entities
        // already loaded in the persistence context.
        m_entityManager.createQuery("DELETE FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId IN (?2)")
                .setParameter(1, authType)
                .setParameter(2, authorizableIds)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteInheritedProjectLeaderPermissions(final Collection<Integer> projectIds) {
        if (isEmpty(projectIds)) {
            return;
        }
        // Loads the inherited_project_leader rows on the listed projects, of any grantee and
        // value, and removes them one at a time through the entity manager instead of with a bulk
        // delete.
        for (Permission permission : queryForMultipleResults(
                "SELECT p FROM Permission p, Capability c WHERE c.id = p.capabilityId AND c.cap = ?1"
                        + " AND p.authorizableType = ?2 AND p.authorizableId IN (?3)",
                Cap.inherited_project_leader, AuthorizableType.Project, projectIds)) {
            m_entityManager.remove(permission);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deletePermissions(IPermission.GranteeType granteeType, int granteeId) {
        // Removes the grantee's rows on every authorizable of every type and in every site.
        m_entityManager.createQuery("DELETE FROM Permission p WHERE p.granteeType = ?1 AND p.granteeId = ?2")
                .setParameter(1, granteeType)
                .setParameter(2, granteeId)
                .executeUpdate();
    }

    /**
     * Deletes, on the authorizable (authorizableType, authorizableId), the permissions of the given
     * grantees and capabilities, whatever their value. (Callers pass the authorizable's id and
     * type.)
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deletePermissions(Integer authorizableId, AuthorizableType authorizableType,
                                  Set<ExplicitPermission> existingPermissions) {
        // A null id or a null set deletes nothing; an empty set runs no query.
        if (authorizableId == null || existingPermissions == null) {
            return;
        }
        for (ExplicitPermission permission : existingPermissions) {
            // One bulk delete for each entry, matched on grantee and capability only; the entry's
            // value is not part of the match, and getCap() must not be null.
            m_entityManager.createQuery(
                    "DELETE FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId = ?2"
                            + " AND p.granteeId = ?3 AND p.granteeType = ?4 AND p.capabilityId = ?5")
                    .setParameter(1, authorizableType)
                    .setParameter(2, authorizableId)
                    .setParameter(3, permission.getGranteeId())
                    .setParameter(4, permission.getGranteeType())
                    .setParameter(5, permission.getCap().getId())
                    .executeUpdate();
        }
    }

    /** Stores the permissions that have a value; those left unspecified are not stored. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void insertPermissions(AuthorizableType authorizableType, int authorizableId,
                                  Set<ExplicitPermission> newPermissions, int siteId) {
        // A null set adds nothing; rows are added without checking for existing ones with the same
        // grantee and capability.
        if (newPermissions == null) {
            return;
        }
        for (ExplicitPermission permission : newPermissions) {
            if (permission.getPerm() != null) {
                m_entityManager.persist(newPermission(authorizableType, authorizableId, permission, siteId));
            }
        }
    }

    /**
     * Sets the value of the grantee's permission for the capability, adding the permission when
     * there is none.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addOrUpdatePermission(AuthorizableType authorizableType, int authorizableId,
                                      ExplicitPermission newPermission, int siteId) {
        // Looks for rows with the same grantee and capability, whatever their value; siteId is
        // used only when a new row is created.
        List<Permission> existing = queryForMultipleResults(
                "SELECT p FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId = ?2"
                        + " AND p.granteeId = ?3 AND p.granteeType = ?4 AND p.capabilityId = ?5",
                authorizableType, authorizableId, newPermission.getGranteeId(), newPermission.getGranteeType(),
                newPermission.getCap().getId());
        // The value is read from getPerm() on both paths, so it must not be null here.
        if (existing.isEmpty()) {
            m_entityManager.persist(newPermission(authorizableType, authorizableId, newPermission, siteId));
            return;
        }
        // Every matching row gets the new value, including any duplicates; the rows come from a
        // query inside the transaction, so they are managed and the change is written when the
        // persistence context flushes.
        for (Permission permission : existing) {
            permission.setPermission(newPermission.getPerm().getIntValue());
        }
    }

    /** Deletes the permission with this grantee, capability and value; true when there was one. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deletePermissionForAuthorizable(AuthorizableType authorizableType, int authorizableId,
                                                   ExplicitPermission permissionToDelete) {
        // executeUpdate returns the number of rows removed, so two matching duplicates give 2 and
        // still true; the value also has to match, so a row holding the other value is kept.
        return m_entityManager.createQuery(
                "DELETE FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId = ?2"
                        + " AND p.granteeId = ?3 AND p.granteeType = ?4 AND p.capabilityId = ?5 AND p.permission = ?6")
                .setParameter(1, authorizableType)
                .setParameter(2, authorizableId)
                .setParameter(3, permissionToDelete.getGranteeId())
                .setParameter(4, permissionToDelete.getGranteeType())
                .setParameter(5, permissionToDelete.getCap().getId())
                .setParameter(6, permissionToDelete.getPerm().getIntValue())
                .executeUpdate() > 0;
    }

    private List<Permission> permissionsOf(AuthorizableType authorizableType, Collection<Integer> authorizableIds,
                                           Collection<Integer> excludedUserIds) {
        // A null or empty id list returns a new empty list and runs no query.
        if (isEmpty(authorizableIds)) {
            return new ArrayList<>();
        }
        // With no excluded users the plain query is used, which also keeps an empty list out of
        // the NOT ... IN clause.
        if (isEmpty(excludedUserIds)) {
            return queryForMultipleResults(
                    "SELECT p FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId IN (?2) ORDER BY p.id",
                    authorizableType, authorizableIds);
        }
        // Only user grants to the excluded ids are dropped, e.g. with excluded [7] a User row for
        // 7 goes, but a Group row with grantee id 7 and User rows for other ids stay.
        return queryForMultipleResults(
                "SELECT p FROM Permission p WHERE p.authorizableType = ?1 AND p.authorizableId IN (?2)"
                        + " AND NOT (p.granteeType = ?3 AND p.granteeId IN (?4)) ORDER BY p.id",
                authorizableType, authorizableIds, IPermission.GranteeType.User, excludedUserIds);
    }

    /**
     * Whether the user holds an allowing permission for the capability on the project (any project
     * when projectId is null), given to the user or to one of the user's groups.
     */
    private boolean hasAllowedPermission(int userId, Cap cap, Integer projectId) {
        // Parameter ?6 appears twice, once for the direct user grant and once in the group_users
        // subquery, so one bound value covers both; enums are bound by name and values by their
        // integer form.
        String sql = "SELECT COUNT(*) FROM next_gen_permissions p JOIN capabilities c ON c.id = p.capability_id"
                + " WHERE c.name = ?1 AND p.authorizable_type = ?2 AND p.permission IN (?3, ?4)"
                + " AND ((p.grantee_type = ?5 AND p.grantee_id = ?6) OR (p.grantee_type = ?7 AND p.grantee_id IN"
                + " (SELECT gu.group_id FROM group_users gu WHERE gu.user_id = ?6)))"
                + (projectId == null ? "" : " AND p.authorizable_id = ?8");
        javax.persistence.Query query = m_entityManager.createNativeQuery(sql)
                .setParameter(1, cap.name())
                .setParameter(2, AuthorizableType.Project.name())
                .setParameter(3, IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue())
                .setParameter(4, IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue())
                .setParameter(5, IPermission.GranteeType.User.name())
                .setParameter(6, userId)
                .setParameter(7, IPermission.GranteeType.Group.name());
        // Parameter 8 is bound only when the project clause that uses it is part of the SQL.
        if (projectId != null) {
            query.setParameter(8, projectId);
        }
        return ((Number) query.getSingleResult()).longValue() > 0;
    }

    /**
     * The content ids whose permissions for the given capabilities (all when null) are not the
     * same set as the container's.
     */
    private List<Integer> idsDifferingFrom(Set<List<Object>> containerPermissions, AuthorizableType contentType,
                                           List<Integer> contentIds, List<Integer> capabilityIds) {
        List<Integer> differing = new ArrayList<>();
        // A null or empty content list returns an empty list and runs no query.
        if (isEmpty(contentIds)) {
            return differing;
        }
        Map<Integer, Set<List<Object>>> permissionsByContentId = new HashMap<>();
        // Every listed id starts with an empty set, so content with no permissions still gets a
        // set to compare and get() never returns null for a listed id.
        for (Integer contentId : contentIds) {
            permissionsByContentId.put(contentId, new HashSet<>());
        }
        for (Permission permission : permissionsOf(contentType, contentIds, null)) {
            if (capabilityIds == null || capabilityIds.contains(permission.getCapabilityId())) {
                // permissionsOf returns rows only for the listed ids, so each authorizable id
                // found here already has a set in the map.
                permissionsByContentId.get(permission.getAuthorizableId()).add(key(permission.getGranteeType(),
                        permission.getGranteeId(), permission.getCapabilityId(), permission.getPermission()));
            }
        }
        for (Integer contentId : contentIds) {
            // Example: the container holds {(User, 3, cap 10, value 1)}; content 5 holding that
            // same row is not reported, while content 6 with no rows, or with an extra row, is
            // reported.
            if (!permissionsByContentId.get(contentId).equals(containerPermissions)) {
                differing.add(contentId);
            }
        }
        return differing;
    }

    /**
     * Permission keys and template keys match only when their four elements are equal by equals,
     * one by one in this order.
     */
    private static List<Object> key(IPermission.GranteeType granteeType, Integer granteeId, Integer capabilityId,
                                    Integer permission) {
        return Arrays.<Object>asList(granteeType, granteeId, capabilityId, permission);
    }

    /**
     * Copies grantee, capability id and value from the explicit permission; a null cap or value
     * throws a NullPointerException here.
     */
    private static Permission newPermission(AuthorizableType authorizableType, int authorizableId,
                                            ExplicitPermission permission, int siteId) {
        return new Permission(authorizableType, authorizableId, permission.getGranteeType(), permission.getGranteeId(),
                permission.getCap().getId(), permission.getPerm().getIntValue(), siteId);
    }

    /**
     * Null and empty collections are treated the same by every method that checks its lists.
     */
    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Builds one descriptor for each read method from its name, declaring class, parameter types
     * and names and return type; the signatures must match the methods they describe.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("PermissionDaoJpa.java", PermissionDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchAllPermissionsForAuthorizable", "com.elverel.domain.authorization.PermissionDaoJpa", "int:com.elverel.domain.content.AuthorizableType:java.util.Collection", "authorizableId:authorizableType:excludedUserIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchAllPermissionsForAuthorizable", "com.elverel.domain.authorization.PermissionDaoJpa", "com.elverel.domain.content.IAuthorizable:java.util.Collection", "authorizable:excludedUserIds", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchAllPermissionsForAuthorizables", "com.elverel.domain.authorization.PermissionDaoJpa", "com.elverel.domain.content.AuthorizableType:java.util.Collection:java.util.Collection", "authorizableType:authorizableIds:excludedUserIds", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchPermissions", "com.elverel.domain.authorization.PermissionDaoJpa", "com.elverel.domain.content.AuthorizableType:com.elverel.domain.authorization.IPermission$GranteeType:java.util.Collection:java.util.Collection:java.util.Collection:int", "authorizableType:granteeType:authorizableIds:granteeIds:capIds:siteId", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchProjectLeaderPermissionsForProject", "com.elverel.domain.authorization.PermissionDaoJpa", "int", "projectId", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserProjectLeaderOrProjectOwner", "com.elverel.domain.authorization.PermissionDaoJpa", "java.lang.Integer", "userId", "", "boolean"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserInheritedProjectLeader", "com.elverel.domain.authorization.PermissionDaoJpa", "int:int", "userId:projectId", "", "boolean"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "doesUserOwnContentInProject", "com.elverel.domain.authorization.PermissionDaoJpa", "int:int", "userId:projectId", "", "boolean"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContentIdsWithDifferentPermissionsFromContainer", "com.elverel.domain.authorization.PermissionDaoJpa", "com.elverel.domain.content.AuthorizableType:int:com.elverel.domain.content.AuthorizableType:java.util.List:java.util.List", "containerType:containerId:contentType:contentIds:capabilityIds", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContentIdsWithDifferentPermissionsFromContainerTemplates", "com.elverel.domain.authorization.PermissionDaoJpa", "com.elverel.domain.authorization.IPermissionTemplate$TemplateType:com.elverel.domain.authorization.ContainerType:int:com.elverel.domain.content.AuthorizableType:java.util.List:java.util.List", "templateType:containerType:containerId:contentType:contentIds:capabilityIds", "", "java.util.List"), 109);
    }
}
