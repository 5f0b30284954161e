/*
 * Persists, looks up and deletes workbook rows of the recommendations store, and every public
 * method runs its work through Spring's AspectJ transaction aspect. Each public method packs
 * itself and its arguments into an Object array and a closure. It hands them, with that method's
 * static join point, to the aspect's around advice. The matching static aroundBody method holds
 * the actual JPA work. The join points are built once by ajc$preClinit in the static initializer,
 * so they are set before any method can run. deleteMissingWorkbooks hands its SQL and ids to the
 * base class's batch delete and returns the count it reports.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recommendations copy of the site's workbooks, with their embedded data sources and worksheets.
 */
@Repository
public class RecommendationsWorkbookDaoJpa extends RecommendationsResourceBaseDaoJpa<RecommendationsWorkbookEntity> {
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // Must run before any instance method is used, because the join point fields stay null
        // until ajc$preClinit assigns them.
        ajc$preClinit();
    }


    /**
     * Handed to deleteItemsInBatchMode so the base class logs under this class's name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsWorkbookDaoJpa.class);

    public RecommendationsWorkbookDaoJpa() {
        // The entity class is passed up so the base class's generic helpers are typed to
        // RecommendationsWorkbookEntity.
        super(RecommendationsWorkbookEntity.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void persist(RecommendationsWorkbookEntity workbook) {
        // Runs persist_aroundBody0 inside a read-write transaction that joins any open one and
        // rolls back on any Exception.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsWorkbookDaoJpa$AjcClosure1(new Object[] {this, workbook}), ajc$tjp_0);
    }

    static final void persist_aroundBody0(RecommendationsWorkbookDaoJpa dao, RecommendationsWorkbookEntity workbook) {
        // Only makes the entity managed; the INSERT is issued when the surrounding transaction
        // flushes or commits.
        dao.m_entityManager.persist(workbook);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public RecommendationsWorkbookEntity findByRemoteId(int remoteId) {
        // Read-only transaction; the int remoteId is boxed into the state array, and the aspect's
        // Object result is cast back to the entity.
        return (RecommendationsWorkbookEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsWorkbookDaoJpa$AjcClosure3(new Object[] {this, remoteId}), ajc$tjp_1);
    }

    static final RecommendationsWorkbookEntity findByRemoteId_aroundBody2(RecommendationsWorkbookDaoJpa dao, int remoteId) {
        // The ORDER BY makes the pick deterministic when more than one row shares a remote id: ids
        // ascend, so the first row is the one with the smallest local id.
        return dao.queryForTop1Result(
                "SELECT w FROM RecommendationsWorkbookEntity w WHERE w.remoteId = ?1 ORDER BY w.id", remoteId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByRemoteId(int remoteId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsWorkbookDaoJpa$AjcClosure5(new Object[] {this, remoteId}), ajc$tjp_2);
    }

    static final void deleteByRemoteId_aroundBody4(RecommendationsWorkbookDaoJpa dao, int remoteId) {
        // Bulk JPQL delete that removes every row with this remote id. It bypasses the persistence
        // context, so an entity already loaded with that remote id stays in memory though its row
        // is gone.
        dao.m_entityManager
                .createQuery("DELETE FROM RecommendationsWorkbookEntity w WHERE w.remoteId = :remoteId")
                .setParameter("remoteId", remoteId)
                .executeUpdate();
    }

    /**
     * Deletes the site's workbooks whose remote id is not in workbookIds, at most maxItems in one
     * statement; returns how many were deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteMissingWorkbooks(List<Integer> workbookIds, Integer siteId, Integer maxItems) {
        // Conversions.intValue unboxes the Object returned by the around advice back to the int
        // count.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsWorkbookDaoJpa$AjcClosure7(new Object[] {this, workbookIds, siteId, maxItems}), ajc$tjp_3));
    }

    static final int deleteMissingWorkbooks_aroundBody6(RecommendationsWorkbookDaoJpa dao, List<Integer> workbookIds, Integer siteId, Integer maxItems) {
        // A null id list becomes an empty list, so the base class always gets a list. The first
        // native query lists the site's workbook ids; the second deletes the chosen subset, bound
        // as :pendingRemovalItemIds.
        return dao.deleteItemsInBatchMode(LOGGER,
                "SELECT workbooks_id FROM recommendations.workbooks WHERE site_id = :siteId",
                "DELETE FROM recommendations.workbooks WHERE site_id = :siteId AND workbooks_id IN (:pendingRemovalItemIds)",
                workbookIds == null ? Collections.<Integer>emptyList() : workbookIds,
                siteId, maxItems);
    }

    private static void ajc$preClinit() {
        // Each signature gives the modifier code ("1" is public), name, declaring type, parameter
        // types and names (colon-separated when there are several), exceptions and return type;
        // the trailing number is the source line recorded for the join point.
        Factory factory = new Factory("RecommendationsWorkbookDaoJpa.java", RecommendationsWorkbookDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.content.jpa.RecommendationsWorkbookDaoJpa", "com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity", "workbook", "", "void"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRemoteId", "com.elverel.domain.content.jpa.RecommendationsWorkbookDaoJpa", "int", "remoteId", "", "com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByRemoteId", "com.elverel.domain.content.jpa.RecommendationsWorkbookDaoJpa", "int", "remoteId", "", "void"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteMissingWorkbooks", "com.elverel.domain.content.jpa.RecommendationsWorkbookDaoJpa", "java.util.List:java.lang.Integer:java.lang.Integer", "workbookIds:siteId:maxItems", "", "int"), 103);
    }
}
