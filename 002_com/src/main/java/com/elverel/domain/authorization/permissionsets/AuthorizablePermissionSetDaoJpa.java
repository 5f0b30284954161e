/*
 * Reads and writes the rows that link an authorizable on a site to a permission set, and finds the
 * rows cleanup needs: duplicates, and rows whose content row no longer exists. Each @Transactional
 * method packs this and its boxed arguments into a state array. It hands a closure and its join
 * point descriptor to the around advice of AnnotationTransactionAspect, so the query runs inside a
 * transaction. The queries themselves are in the static *_aroundBody methods. The insert and
 * delete methods open no transaction of their own and run in the caller's.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.content.AuthorizableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Which permission set each authorizable (project, workbook, view, ...) uses for each permission
 * set class.
 */
@Repository
public class AuthorizablePermissionSetDaoJpa extends BaseDaoJpa<AuthorizablePermissionSet>
    implements IAuthorizablePermissionSetDao
{
    /**
     * One tuple of the list findByAuthorizableAndClassIds is given:
     * ('key', authorizableId, 'authorizableType', permissionSetClassId).
     */
    private static final Pattern TUPLE =
        Pattern.compile("\\(\\s*'([^']*)'\\s*,\\s*(-?\\d+)\\s*,\\s*'([A-Za-z_]+)'\\s*,\\s*(\\d+)\\s*\\)");

    /**
     * Static join point descriptors given to the transaction advice: _0
     * findByAuthorizableClassAndSite, _1 findByAuthorizablesAndClasses, _2
     * findByAuthorizableAndClassIds, _3 findDuplicatesForSite, _4 findOrphanedForContentAndSite;
     * each is null until ajc$preClinit runs.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    static
    {
        // Runs when the class loads, before any instance exists, so the descriptors are set by the
        // first transactional call.
        ajc$preClinit();
    }

    public AuthorizablePermissionSetDaoJpa()
    {
        // Binds the base DAO to the AuthorizablePermissionSet entity.
        super(AuthorizablePermissionSet.class);
    }

    @Override
    @Transactional(readOnly = true)
    public AuthorizablePermissionSet findByAuthorizableClassAndSite(int authorizableId, AuthorizableType authorizableType,
                                                                    PermissionSetClassEntity permissionSetClass, int siteId)
    {
        // Conversions.intObject boxes the ints because the state array holds Objects; the order is
        // this, then the parameters as declared.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(authorizableId), authorizableType, permissionSetClass,
            Conversions.intObject(siteId)};
        // The advice opens a read-only transaction, or joins the caller's, and returns the
        // closure's result as Object, so it is cast back here.
        return (AuthorizablePermissionSet) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AuthorizablePermissionSetDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<AuthorizablePermissionSet> findByAuthorizablesAndClasses(
        int siteId, List<PermissionSetService.AuthorizableAndPermissionSetClassEntity> authorizablesAndClasses)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), authorizablesAndClasses};
        return (List<AuthorizablePermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AuthorizablePermissionSetDaoJpa$AjcClosure3(state), ajc$tjp_1);
    }

    /**
     * Points every given authorizable to the permission set.
     */
    @Override
    public void insertAuthorizablePermissionSets(int siteId, AuthorizableType authorizableType, List<Integer> authorizableIds,
                                                 PermissionSet permissionSet)
    {
        // Null means there is nothing to link; an empty list also persists nothing.
        if (authorizableIds == null)
        {
            return;
        }
        for (Integer authorizableId : authorizableIds)
        {
            // A new row per id with no check for an existing link, so a repeated id, or one
            // already linked to a set of the same class, yields a second row of the kind
            // findDuplicatesForSite reports.
            AuthorizablePermissionSet aps = new AuthorizablePermissionSet();
            aps.setSiteId(siteId);
            aps.setAuthorizableType(authorizableType);
            aps.setAuthorizableId(authorizableId);
            aps.setPermissionSet(permissionSet);
            // persist only queues the insert; it reaches the database when the caller's
            // transaction flushes or commits.
            m_entityManager.persist(aps);
        }
    }

    @Override
    public void deleteByAuthorizable(AuthorizableType authorizableType, List<Integer> authorizableIds)
    {
        // Null or empty returns before any query is built.
        if (authorizableIds == null || authorizableIds.isEmpty())
        {
            return;
        }
        // There is no site filter: matching rows of this type and these ids are deleted on every
        // site.
        m_entityManager.createQuery(
                "DELETE FROM AuthorizablePermissionSet a WHERE a.authorizableType = ?1 AND a.authorizableId IN (?2)")
            .setParameter(1, authorizableType)
            .setParameter(2, authorizableIds)
            .executeUpdate();
    }

    /**
     * Rows that repeat an earlier row (lower id) for the same authorizable and permission set class.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<AuthorizablePermissionSet> findDuplicatesForSite(int siteId)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId)};
        return (List<AuthorizablePermissionSet>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AuthorizablePermissionSetDaoJpa$AjcClosure7(state), ajc$tjp_3);
    }

    /**
     * Up to batchSize ids of the site's rows for the given type whose authorizable no longer exists
     * in its content table.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<Integer> findOrphanedForContentAndSite(AuthorizableType authorizableType, String tableName, int siteId,
                                                       int batchSize)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, authorizableType, tableName, Conversions.intObject(siteId),
            Conversions.intObject(batchSize)};
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AuthorizablePermissionSetDaoJpa$AjcClosure9(state), ajc$tjp_4);
    }

    @Override
    public void deleteByIds(List<Integer> authorizablePermissionSetIds)
    {
        // Same early return as deleteByAuthorizable for a null or empty list.
        if (authorizablePermissionSetIds == null || authorizablePermissionSetIds.isEmpty())
        {
            return;
        }
        m_entityManager.createQuery("DELETE FROM AuthorizablePermissionSet a WHERE a.id IN (?1)")
            .setParameter(1, authorizablePermissionSetIds)
            .executeUpdate();
    }

    /**
     * For a list of tuples ('key', authorizableId, 'authorizableType', permissionSetClassId), the
     * ids of the permission sets found for each key; keys with none are left out.
     */
    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public Map<String, Set<Integer>> findByAuthorizableAndClassIds(int siteId, String values)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, Conversions.intObject(siteId), values};
        return (Map<String, Set<Integer>>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new AuthorizablePermissionSetDaoJpa$AjcClosure5(state), ajc$tjp_2);
    }

    static final AuthorizablePermissionSet findByAuthorizableClassAndSite_aroundBody0(
        AuthorizablePermissionSetDaoJpa ajc$this, int authorizableId, AuthorizableType authorizableType,
        PermissionSetClassEntity permissionSetClass, int siteId)
    {
        // Ordering by id puts the lowest id first, which is the row findDuplicatesForSite never
        // reports, so with duplicates present this lookup returns that row.
        return ajc$this.queryForTop1Result(
            "SELECT a FROM AuthorizablePermissionSet a WHERE a.authorizableId = ?1 AND a.authorizableType = ?2"
            + " AND a.permissionSet.permissionSetClass = ?3 AND a.siteId = ?4 ORDER BY a.id",
            authorizableId, authorizableType, permissionSetClass, siteId);
    }

    static final List findByAuthorizablesAndClasses_aroundBody2(AuthorizablePermissionSetDaoJpa ajc$this, int siteId,
                                                                List authorizablesAndClasses)
    {
        List<AuthorizablePermissionSet> result = new ArrayList<>();
        // A null list gives an empty, modifiable result rather than null.
        if (authorizablesAndClasses == null)
        {
            return result;
        }
        for (Object o : authorizablesAndClasses)
        {
            PermissionSetService.AuthorizableAndPermissionSetClassEntity entry =
                (PermissionSetService.AuthorizableAndPermissionSetClassEntity) o;
            // Calls the static body directly rather than the public method, so every lookup shares
            // this method's single transaction. Entries with no row are dropped, so the result can
            // be shorter than the input and does not line up with it by index.
            AuthorizablePermissionSet aps = findByAuthorizableClassAndSite_aroundBody0(ajc$this, entry.authorizableId,
                entry.authorizableType, entry.permissionSetClassEntity, siteId);
            if (aps != null)
            {
                result.add(aps);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static final Map findByAuthorizableAndClassIds_aroundBody4(AuthorizablePermissionSetDaoJpa ajc$this, int siteId,
                                                               String values)
    {
        // A null input gives an empty map and no query.
        Map<String, Set<Integer>> result = new HashMap<>();
        if (values == null)
        {
            return result;
        }
        // Built once and reused for every tuple; all four parameters are set again on each pass,
        // so nothing carries over from the previous tuple.
        Query query = ajc$this.m_entityManager.createNativeQuery(
            "SELECT aps.permission_set_id FROM authorizable_permission_sets aps"
            + " JOIN permission_sets ps ON ps.id = aps.permission_set_id"
            + " WHERE aps.site_id = ?1 AND aps.authorizable_id = ?2 AND aps.authorizable_type = ?3"
            + " AND ps.permission_set_class_id = ?4");
        // find() skips any text that does not match TUPLE, so a badly formed tuple is passed over
        // rather than rejected.
        Matcher matcher = TUPLE.matcher(values);
        while (matcher.find())
        {
            query.setParameter(1, siteId);
            // Group 2 may be negative; a number too large for int makes parseInt throw
            // NumberFormatException.
            query.setParameter(2, Integer.parseInt(matcher.group(2)));
            // The type is bound as text, the same enum-name form that
            // findOrphanedForContentAndSite binds for this column.
            query.setParameter(3, matcher.group(3));
            query.setParameter(4, Integer.parseInt(matcher.group(4)));
            for (Object id : query.getResultList())
            {
                if (id != null)
                {
                    // Example: "('a', 7, 'T', 3) ('a', 9, 'T', 3)" runs two queries and merges
                    // both results under key "a". A repeated key therefore gets the union of its
                    // results, and a key whose queries return nothing never appears.
                    result.computeIfAbsent(matcher.group(1), k -> new HashSet<>()).add(((Number) id).intValue());
                }
            }
        }
        return result;
    }

    static final List findDuplicatesForSite_aroundBody6(AuthorizablePermissionSetDaoJpa ajc$this, int siteId)
    {
        // Example: rows 5, 9 and 12 for the same site, authorizable, type and class give 9 and 12.
        // Row 5 has no lower id beside it and is left out, and rows of different classes never
        // count as duplicates of each other.
        return ajc$this.queryForMultipleResults(
            "SELECT a FROM AuthorizablePermissionSet a WHERE a.siteId = ?1 AND EXISTS ("
            + "SELECT b FROM AuthorizablePermissionSet b WHERE b.siteId = a.siteId AND b.authorizableType = a.authorizableType"
            + " AND b.authorizableId = a.authorizableId"
            + " AND b.permissionSet.permissionSetClass = a.permissionSet.permissionSetClass AND b.id < a.id)"
            + " ORDER BY a.id", siteId);
    }

    @SuppressWarnings("unchecked")
    static final List findOrphanedForContentAndSite_aroundBody8(AuthorizablePermissionSetDaoJpa ajc$this,
                                                                AuthorizableType authorizableType, String tableName,
                                                                int siteId, int batchSize)
    {
        // A table name cannot be a parameter: only the content tables the helper names are taken.
        if (!PermissionSetClassHelper.s_authorizationTypeToDBTableName.containsValue(tableName))
        {
            // The name is checked against the map's values, not its keys, so any listed table name
            // passes, whichever type it is paired with.
            throw new IllegalArgumentException("Not a content table: " + tableName);
        }
        // The table name enters the text only after that check; every other value is bound as a
        // parameter.
        Query query = ajc$this.m_entityManager.createNativeQuery(
            "SELECT aps.id FROM authorizable_permission_sets aps"
            + " WHERE aps.site_id = ?1 AND aps.authorizable_type = ?2"
            + " AND NOT EXISTS (SELECT 1 FROM " + tableName + " c WHERE c.id = aps.authorizable_id)"
            + " ORDER BY aps.id");
        query.setParameter(1, siteId);
        // Bound by enum name, the form stored in authorizable_type.
        query.setParameter(2, authorizableType.name());
        // Ordering by id with a cap makes repeated calls walk the orphans from the lowest id: with
        // orphans 4, 8 and 15 and batchSize 2 the result is [4, 8], and once those are deleted the
        // next call returns [15].
        query.setMaxResults(batchSize);
        List<Integer> ids = new ArrayList<>();
        for (Object id : query.getResultList())
        {
            // Drivers can return the id column as different numeric types, so each id is read
            // through Number.
            ids.add(((Number) id).intValue());
        }
        return ids;
    }

    private static void ajc$preClinit()
    {
        // Builds the descriptors the advice receives; each method signature gives the method name,
        // its parameter types and names as colon-separated strings in declaration order, and its
        // return type.
        Factory factory = new Factory("AuthorizablePermissionSetDaoJpa.java", AuthorizablePermissionSetDaoJpa.class);
        String owner = "com.elverel.domain.authorization.permissionsets.AuthorizablePermissionSetDaoJpa";
        String classEntity = "com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity";
        String type = "com.elverel.domain.content.AuthorizableType";
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByAuthorizableClassAndSite", owner,
            "int:" + type + ":" + classEntity + ":int", "authorizableId:authorizableType:permissionSetClass:siteId", "",
            "com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByAuthorizablesAndClasses", owner,
            "int:java.util.List", "siteId:authorizablesAndClasses", "", "java.util.List"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByAuthorizableAndClassIds", owner,
            "int:java.lang.String", "siteId:values", "", "java.util.Map"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDuplicatesForSite", owner,
            "int", "siteId", "", "java.util.List"), 0);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findOrphanedForContentAndSite", owner,
            type + ":java.lang.String:int:int", "authorizableType:tableName:siteId:batchSize", "", "java.util.List"), 0);
    }
}
