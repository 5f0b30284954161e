/*
 * Data access for the recommendations copy of a site's data sources, where a null workbook marks a
 * published data source and a set workbook marks one embedded in a workbook. persist,
 * findByRemoteId, deleteByRemoteId and deleteMissingDatasources each hand a closure over this and
 * their arguments, with their own join-point static part, to the AspectJ transaction aspect, which
 * opens or joins a transaction and runs the matching static _aroundBody method holding the query.
 * The remote-id lookup and delete, the batch delete and findPublishedDatasourcesBySiteId touch
 * only published rows; findDatasourcesForPublished finds the site's data sources connected to
 * given published ones.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recommendations copy of the site's data sources. Published data sources have no workbook; the
 * data sources embedded in workbooks point at theirs.
 */
@Repository
public class RecommendationsDatasourceDaoJpa extends RecommendationsResourceBaseDaoJpa<RecommendationsDatasourceEntity> {
    /**
     * Join-point static parts for persist, findByRemoteId, deleteByRemoteId and
     * deleteMissingDatasources, in that order; each call hands its own to the transaction aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // Fills the four static parts at class initialization, before any transactional method can
        // run; it does not touch LOGGER, which is set after it.
        ajc$preClinit();
    }


    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsDatasourceDaoJpa.class);

    public RecommendationsDatasourceDaoJpa() {
        super(RecommendationsDatasourceEntity.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void persist(RecommendationsDatasourceEntity datasource) {
        // Packs this and the entity into the closure array; the aspect runs the persist inside a
        // transaction it opens or joins, and any exception rolls it back.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsDatasourceDaoJpa$AjcClosure1(new Object[] {this, datasource}), ajc$tjp_0);
    }

    static final void persist_aroundBody0(RecommendationsDatasourceDaoJpa dao, RecommendationsDatasourceEntity datasource) {
        dao.m_entityManager.persist(datasource);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public RecommendationsDatasourceEntity findByRemoteId(int remoteId) {
        // The int remote id is boxed into the closure array, and the aspect's Object result is
        // cast back to the entity.
        return (RecommendationsDatasourceEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsDatasourceDaoJpa$AjcClosure3(new Object[] {this, remoteId}), ajc$tjp_1);
    }

    static final RecommendationsDatasourceEntity findByRemoteId_aroundBody2(RecommendationsDatasourceDaoJpa dao, int remoteId) {
        // Only published rows (no workbook) match; ordering by id keeps the pick stable when
        // several published rows share the remote id.
        return dao.queryForTop1Result(
                "SELECT d FROM RecommendationsDatasourceEntity d WHERE d.remoteId = ?1 AND d.workbook IS NULL ORDER BY d.id",
                remoteId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByRemoteId(int remoteId) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsDatasourceDaoJpa$AjcClosure5(new Object[] {this, remoteId}), ajc$tjp_2);
    }

    static final void deleteByRemoteId_aroundBody4(RecommendationsDatasourceDaoJpa dao, int remoteId) {
        // Bulk delete of every published row with the remote id, bypassing the persistence
        // context; data sources embedded in workbooks with the same remote id stay.
        dao.m_entityManager
                .createQuery("DELETE FROM RecommendationsDatasourceEntity d WHERE d.remoteId = :remoteId AND d.workbook IS NULL")
                .setParameter("remoteId", remoteId)
                .executeUpdate();
    }

    /**
     * Deletes the site's published data sources whose remote id is not in datasourceIds, at most
     * maxItems in one statement; returns how many were deleted.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteMissingDatasources(List<Integer> datasourceIds, Integer siteId, Integer maxItems) {
        // The aspect returns the body's count as an Object, unboxed here to int.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsDatasourceDaoJpa$AjcClosure7(new Object[] {this, datasourceIds, siteId, maxItems}), ajc$tjp_3));
    }

    static final int deleteMissingDatasources_aroundBody6(RecommendationsDatasourceDaoJpa dao, List<Integer> datasourceIds, Integer siteId, Integer maxItems) {
        // Native SQL on recommendations.datasources, where a null rec_workbooks_id marks a
        // published data source; the first query lists the candidates and the second deletes those
        // bound to :pendingRemovalItemIds. A null id list is passed on as an empty list.
        return dao.deleteItemsInBatchMode(LOGGER,
                "SELECT datasources_id FROM recommendations.datasources WHERE site_id = :siteId AND rec_workbooks_id IS NULL",
                "DELETE FROM recommendations.datasources WHERE site_id = :siteId AND rec_workbooks_id IS NULL "
                        + "AND datasources_id IN (:pendingRemovalItemIds)",
                datasourceIds == null ? Collections.<Integer>emptyList() : datasourceIds,
                siteId, maxItems);
    }

    /** The site's published data sources. */
    public Stream<RecommendationsDatasourceEntity> findPublishedDatasourcesBySiteId(int siteId) {
        // No transaction aspect here; the query's results are streamed in id order.
        return queryForMultipleResults(
                "SELECT d FROM RecommendationsDatasourceEntity d WHERE d.siteId = ?1 AND d.workbook IS NULL ORDER BY d.id",
                siteId).stream();
    }

    /**
     * The site's data sources with a connection to one of the named published data sources (a
     * connection to a published data source names its repository URL as database).
     */
    public List<RecommendationsDatasourceEntity> findDatasourcesForPublished(int siteId, List<String> publishedNames) {
        // Returns a new empty list without querying, so the IN clause never gets an empty list.
        if (publishedNames == null || publishedNames.isEmpty()) {
            return new java.util.ArrayList<>();
        }
        // DISTINCT keeps a data source with several matching connections to one entry, since the
        // join yields a row per connection.
        return queryForMultipleResults(
                "SELECT DISTINCT d FROM RecommendationsDatasourceEntity d JOIN d.connections c "
                        + "WHERE d.siteId = ?1 AND c.database IN (?2)",
                siteId, publishedNames);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("RecommendationsDatasourceDaoJpa.java", RecommendationsDatasourceDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa", "com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity", "datasource", "", "void"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRemoteId", "com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa", "int", "remoteId", "", "com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByRemoteId", "com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa", "int", "remoteId", "", "void"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteMissingDatasources", "com.elverel.domain.content.jpa.RecommendationsDatasourceDaoJpa", "java.util.List:java.lang.Integer:java.lang.Integer", "datasourceIds:siteId:maxItems", "", "int"), 103);
    }
}
