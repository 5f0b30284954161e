/*
 * Lists and deletes query policy collections through the JPA entity manager inherited from
 * BaseDaoJpa. The listing runs a native PostgreSQL query that keeps each collection whose luid
 * matches the policyLuid property of no revision's jsonb revisable_properties. The deletion is
 * split into layers. deleteById hands a closure to TransactionLoggerAspect's long-running
 * transaction tracking. deleteById_aroundBody2 runs Spring's transaction aspect around a second
 * closure. deleteById_aroundBody0 holds the actual find-and-remove body. All of these share
 * ajc$tjp_0, which the static initializer must set before any deletion.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.publishedconnections.dao.IQueryPolicyCollectionDao;
import com.elverel.domain.content.publishedconnections.entity.QueryPolicyCollection;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for query policy collections. A collection is orphaned when no published connection revision
 * names it (by luid) as its policy any more.
 */
@Repository
public class QueryPolicyCollectionDaoJpa extends BaseDaoJpa<QueryPolicyCollection> implements IQueryPolicyCollectionDao {
    /**
     * Static join point describing execution of deleteById, passed to every wrapper; null until
     * ajc$preClinit runs.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        // Runs at class load, so the join point is ready before the first deleteById call.
        ajc$preClinit();
    }


    public QueryPolicyCollectionDaoJpa() {
        // Passing the entity class makes the inherited base DAO operations target
        // QueryPolicyCollection.
        super(QueryPolicyCollection.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<QueryPolicyCollection> listOrphanedQueryPolicyCollections() {
        // ->> yields text, hence the cast of luid to text. A revision lacking policyLuid yields
        // NULL and protects no collection. One naming revision is enough to exclude a collection.
        return m_entityManager.createNativeQuery(
                "SELECT qpc.* FROM querypolicycollection qpc WHERE NOT EXISTS ("
                        + "SELECT 1 FROM published_connection_revisions r "
                        + "WHERE r.revisable_properties ->> 'policyLuid' = CAST(qpc.luid AS text))",
                QueryPolicyCollection.class)
                .getResultList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteById(int id) {
        // Records this as both this and target, plus the id argument, for the aspects to inspect.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, id);
        // The aspect chain returns the result as an Object, which Conversions.booleanValue
        // unboxes.
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new QueryPolicyCollectionDaoJpa$AjcClosure3(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final boolean deleteById_aroundBody0(QueryPolicyCollectionDaoJpa dao, int id, JoinPoint joinPoint) {
        // find returns null for an unknown id, so deleteById(42) with no row 42 returns false and
        // removes nothing.
        QueryPolicyCollection collection = dao.m_entityManager.find(QueryPolicyCollection.class, id);
        if (collection == null) {
            return false;
        }
        // remove only schedules the DELETE; it reaches the database at flush or commit of the
        // surrounding transaction.
        dao.m_entityManager.remove(collection);
        return true;
    }

    static final boolean deleteById_aroundBody2(QueryPolicyCollectionDaoJpa dao, int id, JoinPoint joinPoint) {
        // Spring's transaction advice applies the REQUIRED propagation and rollbackFor settings on
        // deleteById, so the removal joins or opens a transaction and any Exception rolls it back.
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new QueryPolicyCollectionDaoJpa$AjcClosure1(new Object[] {dao, id, joinPoint}), ajc$tjp_0));
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("QueryPolicyCollectionDaoJpa.java", QueryPolicyCollectionDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.publishedconnections.dao.jpa.QueryPolicyCollectionDaoJpa", "int", "id", "", "boolean"), 100);
    }
}
