/*
 * Reads and bulk-deletes permission set items through JPA, filtered by site, by permission set
 * class, by set key, or by the authorizable that points at a set. Each of the four read methods
 * packs its arguments into an Object array and hands it, with a closure and a static join point
 * descriptor, to Spring's AspectJ transaction aspect, which applies the read-only transaction of
 * the annotation. The queries themselves sit in the matching static _aroundBody methods. The
 * descriptors live in static fields that the static initializer fills before any method can run.
 * The delete method declares no transaction of its own.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;
import com.elverel.domain.content.AuthorizableType;

import java.util.List;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The items (grantee, capability, permission) of permission sets.
 */
@Repository
public class PermissionSetItemDaoJpa extends BaseDaoJpa<PermissionSetItem> implements IPermissionSetItemDao
{
    /**
     * Join point descriptor for getPermissionSetItems, passed to the transaction advice on every
     * call; the next three fields serve the other three read methods in declaration order.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    /**
     * Runs once at class load, so all four descriptors exist before any read method hands one to
     * the aspect.
     */
    static
    {
        ajc$preClinit();
    }

    public PermissionSetItemDaoJpa()
    {
        // Gives the base DAO the entity type it works on.
        super(PermissionSetItem.class);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSetItem> getPermissionSetItems(int siteId, PermissionSetClassEntity permissionSetClass)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The array holds this first and then the arguments in parameter order, with the int boxed
        // to an Integer; the other read methods build theirs the same way.
        Object[] state = new Object[] {this, Conversions.intObject(siteId), permissionSetClass};
        // The advice returns the result as Object, hence the unchecked cast to the list type.
        return (List<PermissionSetItem>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetItemDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSetItem> getItemsByKeySiteAndClass(String key, int siteId, PermissionSetClassEntity permissionSetClass)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, key, Conversions.intObject(siteId), permissionSetClass};
        // Pairs this method's closure with ajc$tjp_1, the descriptor built for
        // getItemsByKeySiteAndClass.
        return (List<PermissionSetItem>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetItemDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    @Override
    public void deleteByGrantee(IPermission.GranteeType granteeType, List<Integer> granteeIds)
    {
        // Returns early on null or empty ids: an empty IN list is not valid SQL, and with no ids
        // there is nothing to delete.
        if (granteeIds == null || granteeIds.isEmpty())
        {
            return;
        }
        // A bulk JPQL delete runs straight against the database without loading entities, so items
        // already managed in the current persistence context stay there; executeUpdate needs a
        // transaction already active in the caller. Ids [4, 9] of one grantee type remove those
        // grantees' items on every site, as the query has no site condition.
        m_entityManager.createQuery("DELETE FROM PermissionSetItem i WHERE i.granteeType = ?1 AND i.granteeId IN (?2)")
            .setParameter(1, granteeType)
            .setParameter(2, granteeIds)
            .executeUpdate();
    }

    /**
     * Up to batchSize items of the site's sets that have no key yet.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSetItem> getForPermissionSetsNullKey(int siteId, int batchSize)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(batchSize)};
        return (List<PermissionSetItem>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetItemDaoJpa$AjcClosure5(state), ajc$tjp_2);
    }

    /**
     * The items of the set of the given class that the authorizable points to.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<PermissionSetItem> getForClassAuthorizableIdTypeAndSite(int siteId, int authorizableId,
                                                                       AuthorizableType authorizableType,
                                                                       PermissionSetClassEntity permissionSetClass)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(authorizableId),
            authorizableType, permissionSetClass};
        return (List<PermissionSetItem>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new PermissionSetItemDaoJpa$AjcClosure7(state), ajc$tjp_3);
    }

    static final List getPermissionSetItems_aroundBody0(PermissionSetItemDaoJpa ajc$this, int siteId,
                                                        PermissionSetClassEntity permissionSetClass)
    {
        // The set's class is reached through the item's permissionSet association, an implicit
        // join, while siteId is matched on the item row; the arguments go in order to ?1 and ?2.
        return ajc$this.queryForMultipleResults(
            "SELECT i FROM PermissionSetItem i WHERE i.siteId = ?1 AND i.permissionSet.permissionSetClass = ?2",
            siteId, permissionSetClass);
    }

    static final List getItemsByKeySiteAndClass_aroundBody2(PermissionSetItemDaoJpa ajc$this, String key, int siteId,
                                                            PermissionSetClassEntity permissionSetClass)
    {
        // All three conditions must hold; a null key matches nothing, since "= ?1" with null is
        // never true in SQL, so keyless sets are only reached through the IS NULL query below.
        return ajc$this.queryForMultipleResults(
            "SELECT i FROM PermissionSetItem i WHERE i.permissionSet.permissionSetKey = ?1 AND i.siteId = ?2"
            + " AND i.permissionSet.permissionSetClass = ?3", key, siteId, permissionSetClass);
    }

    static final List getForPermissionSetsNullKey_aroundBody4(PermissionSetItemDaoJpa ajc$this, int siteId, int batchSize)
    {
        // Ordering by set id then item id makes each batch deterministic: with batchSize 100 and
        // sets of 60 items, the first call returns all of the first set and 40 items of the
        // second. Rows stay in the result until their set gets a key, so calling again without
        // setting keys returns the same batch.
        TypedQuery<PermissionSetItem> query = ajc$this.m_entityManager.createQuery(
            "SELECT i FROM PermissionSetItem i WHERE i.siteId = ?1 AND i.permissionSet.permissionSetKey IS NULL"
            + " ORDER BY i.permissionSet.id, i.id", PermissionSetItem.class);
        query.setParameter(1, siteId);
        // JPA rejects a negative batchSize with IllegalArgumentException.
        query.setMaxResults(batchSize);
        return query.getResultList();
    }

    static final List getForClassAuthorizableIdTypeAndSite_aroundBody6(PermissionSetItemDaoJpa ajc$this, int siteId,
                                                                       int authorizableId, AuthorizableType authorizableType,
                                                                       PermissionSetClassEntity permissionSetClass)
    {
        // Cross join of items and AuthorizablePermissionSet rows linked by sharing one permission
        // set; site, authorizable id and type are checked on the link row, the class on the item's
        // set. With no DISTINCT, if several link rows match the same set, each of its items comes
        // back once per such row.
        return ajc$this.queryForMultipleResults(
            "SELECT i FROM PermissionSetItem i, AuthorizablePermissionSet aps"
            + " WHERE aps.permissionSet = i.permissionSet AND aps.siteId = ?1 AND aps.authorizableId = ?2"
            + " AND aps.authorizableType = ?3 AND i.permissionSet.permissionSetClass = ?4",
            siteId, authorizableId, authorizableType, permissionSetClass);
    }

    private static void ajc$preClinit()
    {
        // Builds the descriptors through AspectJ's runtime Factory, bound to this class and its
        // source file name.
        Factory factory = new Factory("PermissionSetItemDaoJpa.java", PermissionSetItemDaoJpa.class);
        String owner = "com.elverel.domain.authorization.permissionsets.PermissionSetItemDaoJpa";
        String classEntity = "com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity";
        // Each makeMethodSig takes the modifiers ("1" is the public flag), method name, declaring
        // type, colon-separated parameter types and names, an empty exception list and the return
        // type; "method-execution" marks the join point kind. These strings must match the real
        // signatures, parameter order included.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPermissionSetItems", owner,
            "int:" + classEntity, "siteId:permissionSetClass", "", "java.util.List"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getItemsByKeySiteAndClass", owner,
            "java.lang.String:int:" + classEntity, "key:siteId:permissionSetClass", "", "java.util.List"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getForPermissionSetsNullKey", owner,
            "int:int", "siteId:batchSize", "", "java.util.List"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getForClassAuthorizableIdTypeAndSite",
            owner, "int:int:com.elverel.domain.content.AuthorizableType:" + classEntity,
            "siteId:authorizableId:authorizableType:permissionSetClass", "", "java.util.List"), 0);
    }
}
