/*
 * Queries and maintains permission sets: which sets of a class grant a user a capability, lookups
 * by site, class and key, and a two-phase cleanup. In that cleanup,
 * setDeletionDateForUnreferencedPermissionSets stamps sets nothing points to. Later,
 * safeDeleteUnreferencedPermissionSets, or a caller working in batches, removes those still
 * unreferenced once their date has passed. The transactional methods hand this and their boxed
 * arguments to the AnnotationTransactionAspect around advice with a descriptor built in the static
 * initializer. The unannotated methods run in whatever transaction the caller holds.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Permission sets: one row per distinct set of permission set items of a class on a site, shared
 * by every authorizable (row of authorizable_permission_sets) with the same items.
 */
@Repository
public class PermissionSetDaoJpa extends BaseDaoJpa<PermissionSet> implements IPermissionSetDao
{
    /**
     * Descriptors per transactional method: _0 getPermissionSetsForUser, _1 getBySiteAndClass, _2
     * getByKeySiteAndClass, _3 setDeletionDateForUnreferencedPermissionSets, _4
     * getForNullKeyNoItems, _5 safeDeleteUnreferencedPermissionSets.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;

    static
    {
        // Fills the descriptors when the class loads, before any advice can need them.
        ajc$preClinit();
    }

    public PermissionSetDaoJpa()
    {
        super(PermissionSet.class);
    }

    /**
     * Ids of the sets of the given class on the site that grant the capability to the user: a user
     * rule decides; without one, an allow for one of the groups counts unless a group denies it.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<Integer> getPermissionSetsForUser(int permissionSetClassId, int userId, List<Integer> groupIds,
                                                  int capabilityId, int siteId)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The group id list goes into the state array as is; only the ints are boxed.
        Object[] state = new Object[] {this, Conversions.intObject(permissionSetClassId), Conversions.intObject(userId),
            groupIds, Conversions.intObject(capabilityId), Conversions.intObject(siteId)};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSet> getBySiteAndClass(int siteId, PermissionSetClassEntity permissionSetClass)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), permissionSetClass};
        return (List<PermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSet> getByKeySiteAndClass(String key, int siteId, PermissionSetClassEntity permissionSetClass)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, key, Conversions.intObject(siteId), permissionSetClass};
        return (List<PermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetDaoJpa$AjcClosure5(state), ajc$tjp_2);
    }

    /**
     * Stamps sets that no authorizable references with the date after which they may go; sets that
     * are referenced again lose their stamp.
     */
    @Override
    @Transactional
    public void setDeletionDateForUnreferencedPermissionSets(Date deletionDate)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, deletionDate};
        // This transaction is not read-only because the body writes; the advice's return value is
        // ignored since the method is void.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetDaoJpa$AjcClosure7(state), ajc$tjp_3);
    }

    /**
     * Deletes, in one go, every stamped set whose date has passed and that is still unreferenced.
     */
    @Override
    @Transactional
    public void safeDeleteUnreferencedPermissionSets()
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Unlike the other methods, the work is an inline AroundClosure, so its body reads here;
        // both calls inside it run in the transaction the advice provides.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AroundClosure(new Object[] {this})
            {
                @Override
                public Object run(Object[] args)
                {
                    // Integer.MAX_VALUE lifts the cap, so every due set is fetched and deleted in
                    // one pass, however many there are.
                    List<Integer> ids = getBatchOfUnreferencedPermissionSets(Integer.MAX_VALUE);
                    // Skipped when nothing is due; deletePermissionSets would also return early on
                    // an empty list.
                    if (!ids.isEmpty())
                    {
                        deletePermissionSets(ids);
                    }
                    return null;
                }
            }, ajc$tjp_5);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Integer> getBatchOfUnreferencedPermissionSets(int batchSize)
    {
        // A set qualifies only if its stamp is set and has passed and no row still points to it,
        // so a set referenced again after stamping is left out even before its stamp is cleared.
        Query query = m_entityManager.createNativeQuery(
            "SELECT ps.id FROM permission_sets ps"
            + " WHERE ps.delete_if_unreferenced_after IS NOT NULL AND ps.delete_if_unreferenced_after < ?1"
            + " AND NOT EXISTS (SELECT 1 FROM authorizable_permission_sets aps WHERE aps.permission_set_id = ps.id)"
            + " ORDER BY ps.id");
        // The cutoff is the application's current time, compared strictly, so a stamp equal to now
        // is not yet due.
        query.setParameter(1, new Date());
        // Lowest ids first, at most batchSize of them.
        query.setMaxResults(batchSize);
        return toIntegers(query.getResultList());
    }

    /**
     * Of the sets the given authorizable permission set rows point to, those that no other row
     * points to.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Integer> getSingleEntriesForAPSIds(int siteId, List<Integer> authorizablePermissionSetIds)
    {
        // Empty or null input gives a new modifiable list and runs no query.
        if (authorizablePermissionSetIds == null || authorizablePermissionSetIds.isEmpty())
        {
            return new ArrayList<>();
        }
        // Example: rows 1 and 2 point to set 10, and rows 3 and 4 point to set 11; ids [1, 2, 3]
        // give [10], because row 4, outside the list, still points to set 11. The inner check has
        // no site filter, so a row on another site also keeps a set out.
        Query query = m_entityManager.createNativeQuery(
            "SELECT DISTINCT aps.permission_set_id FROM authorizable_permission_sets aps"
            + " WHERE aps.site_id = ?1 AND aps.id IN (?2) AND aps.permission_set_id IS NOT NULL"
            + " AND NOT EXISTS (SELECT 1 FROM authorizable_permission_sets other"
            + " WHERE other.permission_set_id = aps.permission_set_id AND other.id NOT IN (?2))");
        query.setParameter(1, siteId);
        // ?2 appears twice in the text; this one binding serves both places.
        query.setParameter(2, authorizablePermissionSetIds);
        return toIntegers(query.getResultList());
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSet> getForNullKeyNoItems(int siteId, int batchSize)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(batchSize)};
        return (List<PermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetDaoJpa$AjcClosure9(state), ajc$tjp_4);
    }

    /**
     * Deletes the sets with their items; rows that still point to them go too.
     */
    @Override
    public void deletePermissionSets(List<Integer> permissionSetIds)
    {
        // Null or empty deletes nothing.
        if (permissionSetIds == null || permissionSetIds.isEmpty())
        {
            return;
        }
        // Items go first, then the rows pointing to the sets, then the sets themselves, so nothing
        // is left referring to a removed set. These native bulk deletes bypass entities already
        // loaded in the entity manager, which keep their old state.
        m_entityManager.createNativeQuery("DELETE FROM permission_set_items WHERE permission_set_id IN (?1)")
            .setParameter(1, permissionSetIds).executeUpdate();
        m_entityManager.createNativeQuery("DELETE FROM authorizable_permission_sets WHERE permission_set_id IN (?1)")
            .setParameter(1, permissionSetIds).executeUpdate();
        m_entityManager.createNativeQuery("DELETE FROM permission_sets WHERE id IN (?1)")
            .setParameter(1, permissionSetIds).executeUpdate();
    }

    @SuppressWarnings("unchecked")
    static final List getPermissionSetsForUser_aroundBody0(PermissionSetDaoJpa ajc$this, int permissionSetClassId, int userId,
                                                           List groupIds, int capabilityId, int siteId)
    {
        // A null and an empty group list both mean no group rules are checked, and parameters 7 to
        // 11 are neither written nor bound.
        boolean hasGroups = groupIds != null && !groupIds.isEmpty();
        // Bindings: ?1 site, ?2 class, ?3 capability, ?4 user grantee type, ?5 user id, ?6 user
        // allow; a set qualifies at once if the user has an explicit allow for the capability.
        StringBuilder sql = new StringBuilder(
            "SELECT DISTINCT ps.id FROM permission_sets ps"
            + " WHERE ps.site_id = ?1 AND ps.permission_set_class_id = ?2 AND ("
            + " EXISTS (SELECT 1 FROM permission_set_items i WHERE i.permission_set_id = ps.id AND i.capability_id = ?3"
            + " AND i.grantee_type = ?4 AND i.grantee_id = ?5 AND i.permission = ?6)");
        if (hasGroups)
        {
            // Otherwise a set qualifies only when the user has no explicit deny, at least one
            // listed group allows, and no listed group denies. Example with no user rules: if
            // group 3 allows and group 4 denies, groupIds [3, 4] leave the set out and groupIds
            // [3] return it.
            sql.append(" OR (NOT EXISTS (SELECT 1 FROM permission_set_items i WHERE i.permission_set_id = ps.id"
                + " AND i.capability_id = ?3 AND i.grantee_type = ?4 AND i.grantee_id = ?5 AND i.permission = ?7)"
                + " AND EXISTS (SELECT 1 FROM permission_set_items i WHERE i.permission_set_id = ps.id"
                + " AND i.capability_id = ?3 AND i.grantee_type = ?8 AND i.grantee_id IN (?9) AND i.permission = ?10)"
                + " AND NOT EXISTS (SELECT 1 FROM permission_set_items i WHERE i.permission_set_id = ps.id"
                + " AND i.capability_id = ?3 AND i.grantee_type = ?8 AND i.grantee_id IN (?9) AND i.permission = ?11))");
        }
        // Closes the parenthesis opened after the class condition, so the OR stays inside the AND
        // with site and class.
        sql.append(")");
        Query query = ajc$this.m_entityManager.createNativeQuery(sql.toString());
        query.setParameter(1, siteId);
        query.setParameter(2, permissionSetClassId);
        query.setParameter(3, capabilityId);
        // Grantee types are stored by enum name and permission modes by their int values.
        query.setParameter(4, IPermission.GranteeType.User.name());
        query.setParameter(5, userId);
        query.setParameter(6, IPermission.ExplicitPermissionMode.USER_ALLOW.getIntValue());
        if (hasGroups)
        {
            query.setParameter(7, IPermission.ExplicitPermissionMode.USER_DISALLOW.getIntValue());
            query.setParameter(8, IPermission.GranteeType.Group.name());
            query.setParameter(9, groupIds);
            query.setParameter(10, IPermission.ExplicitPermissionMode.GROUP_ALLOW.getIntValue());
            query.setParameter(11, IPermission.ExplicitPermissionMode.GROUP_DISALLOW.getIntValue());
        }
        // DISTINCT keeps each set once even when several rules match it.
        return toIntegers(query.getResultList());
    }

    static final List getBySiteAndClass_aroundBody2(PermissionSetDaoJpa ajc$this, int siteId,
                                                    PermissionSetClassEntity permissionSetClass)
    {
        // Filters only on site and class, so sets with any key, including null, are returned.
        return ajc$this.queryForMultipleResults(
            "SELECT p FROM PermissionSet p WHERE p.siteId = ?1 AND p.permissionSetClass = ?2", siteId, permissionSetClass);
    }

    static final List getByKeySiteAndClass_aroundBody4(PermissionSetDaoJpa ajc$this, String key, int siteId,
                                                       PermissionSetClassEntity permissionSetClass)
    {
        // A null key never matches with =, so it finds nothing; getForNullKeyNoItems tests IS NULL
        // instead.
        return ajc$this.queryForMultipleResults(
            "SELECT p FROM PermissionSet p WHERE p.permissionSetKey = ?1 AND p.siteId = ?2 AND p.permissionSetClass = ?3",
            key, siteId, permissionSetClass);
    }

    static final void setDeletionDateForUnreferencedPermissionSets_aroundBody6(PermissionSetDaoJpa ajc$this, Date deletionDate)
    {
        // Stamps only sets without a stamp, so a set already waiting keeps its earlier date rather
        // than having it moved later.
        ajc$this.m_entityManager.createNativeQuery(
            "UPDATE permission_sets ps SET delete_if_unreferenced_after = ?1"
            + " WHERE ps.delete_if_unreferenced_after IS NULL"
            + " AND NOT EXISTS (SELECT 1 FROM authorizable_permission_sets aps WHERE aps.permission_set_id = ps.id)")
            .setParameter(1, deletionDate).executeUpdate();
        // Example: unstamped, unreferenced set A gets deletionDate; B, stamped before and still
        // unreferenced, keeps its old date; C, stamped but referenced again, goes back to NULL.
        ajc$this.m_entityManager.createNativeQuery(
            "UPDATE permission_sets ps SET delete_if_unreferenced_after = NULL"
            + " WHERE ps.delete_if_unreferenced_after IS NOT NULL"
            + " AND EXISTS (SELECT 1 FROM authorizable_permission_sets aps WHERE aps.permission_set_id = ps.id)")
            .executeUpdate();
    }

    @SuppressWarnings("unchecked")
    static final List getForNullKeyNoItems_aroundBody8(PermissionSetDaoJpa ajc$this, int siteId, int batchSize)
    {
        // Sets on the site with no key that own no PermissionSetItem, lowest ids first, at most
        // batchSize; they are returned whether or not a row points to them.
        Query query = ajc$this.m_entityManager.createQuery(
            "SELECT p FROM PermissionSet p WHERE p.siteId = ?1 AND p.permissionSetKey IS NULL"
            + " AND NOT EXISTS (SELECT i FROM PermissionSetItem i WHERE i.permissionSet = p) ORDER BY p.id",
            PermissionSet.class);
        query.setParameter(1, siteId);
        query.setMaxResults(batchSize);
        return query.getResultList();
    }

    /**
     * Native queries can return ids as different numeric types depending on the driver, so each is
     * read through Number; null rows stay null.
     */
    private static List<Integer> toIntegers(List<?> rows)
    {
        if (rows == null || rows.isEmpty())
        {
            // Collections.emptyList cannot be added to, so callers must not modify an empty
            // result; getSingleEntriesForAPSIds returns a modifiable list only for empty input.
            return Collections.emptyList();
        }
        List<Integer> ids = new ArrayList<>(rows.size());
        for (Object row : rows)
        {
            ids.add(row == null ? null : ((Number) row).intValue());
        }
        return ids;
    }

    private static void ajc$preClinit()
    {
        // Six descriptors, one per transactional method; each pairs the method name with its
        // colon-separated parameter types and names and its return type.
        Factory factory = new Factory("PermissionSetDaoJpa.java", PermissionSetDaoJpa.class);
        String owner = "com.elverel.domain.authorization.permissionsets.PermissionSetDaoJpa";
        String classEntity = "com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity";
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPermissionSetsForUser", owner,
            "int:int:java.util.List:int:int", "permissionSetClassId:userId:groupIds:capabilityId:siteId", "",
            "java.util.List"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getBySiteAndClass", owner,
            "int:" + classEntity, "siteId:permissionSetClass", "", "java.util.List"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByKeySiteAndClass", owner,
            "java.lang.String:int:" + classEntity, "key:siteId:permissionSetClass", "", "java.util.List"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
            "setDeletionDateForUnreferencedPermissionSets", owner, "java.util.Date", "deletionDate", "", "void"), 0);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getForNullKeyNoItems", owner,
            "int:int", "siteId:batchSize", "", "java.util.List"), 0);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
            "safeDeleteUnreferencedPermissionSets", owner, "", "", "", "void"), 0);
    }
}
