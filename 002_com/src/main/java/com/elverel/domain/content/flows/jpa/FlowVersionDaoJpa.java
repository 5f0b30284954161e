/*
 * Reads, counts, trims and deletes stored flow versions, keyed by site, flow id and version
 * number, and looks up versions by content key and storage type. Most public methods follow one
 * chain: build a JoinPoint from the arguments and their ajc$tjp_N, pass a closure to
 * TransactionLoggerAspect, and reach the higher-numbered _aroundBody, which wraps the
 * lower-numbered body in AnnotationTransactionAspect so the @Transactional settings hold while the
 * query runs. deleteByFlowId and getAllVersionContentKeysByTypeWithSiteInfo run their queries in
 * place instead. Every write method flushes the entity manager before its bulk statement.
 * sosTypeClause and setSosType are used as a pair, so a null type becomes an IS NULL test with no
 * parameter bound.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the stored versions (revisions) of flows. A version whose content key is null has
 * had its content deleted.
 */
@Repository
public class FlowVersionDaoJpa extends BaseDaoJpa<FlowVersion> implements IFlowVersionDao {
    /**
     * One static part per wrapped public method, ajc$tjp_0 to ajc$tjp_14 in the order the methods
     * appear; each is assigned in ajc$preClinit, and a newly wrapped method needs its own field
     * and its own entry there.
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

    static {
        // Runs when the class is initialised, before any instance exists, so every ajc$tjp_N is
        // set by the time a public method builds its join point.
        ajc$preClinit();
    }


    /**
     * Hands the entity class to the base DAO, whose helpers such as queryForTop1Result and
     * queryForCount are used below.
     */
    protected FlowVersionDaoJpa() {
        super(FlowVersion.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowVersion findVersionByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNumber) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {siteId, resourceId, versionNumber});
        // The aspect chain returns Object, which is cast back to FlowVersion; a null result from
        // the query passes through the cast unchanged.
        return (FlowVersion) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure3(new Object[] {this, siteId, resourceId, versionNumber, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowVersion findVersionByResourceIdAndVersionNumber_aroundBody0(FlowVersionDaoJpa dao, int siteId, int resourceId, int versionNumber, JoinPoint joinPoint) {
        // resourceId is matched against the id of the associated flow through fv.flow.id, so
        // resourceId and flowId name the same value across this class.
        return dao.queryForTop1Result(
                "SELECT fv FROM FlowVersion fv WHERE fv.siteId = ?1 AND fv.flow.id = ?2 AND fv.versionNumber = ?3",
                siteId, resourceId, versionNumber);
    }

    static final FlowVersion findVersionByResourceIdAndVersionNumber_aroundBody2(FlowVersionDaoJpa dao, int siteId, int resourceId, int versionNumber, JoinPoint joinPoint) {
        // Passes the query body, as a closure holding the dao and the three ints, into the
        // transaction around advice along with ajc$tjp_0, the static part that identifies this
        // method.
        return (FlowVersion) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure1(new Object[] {dao, siteId, resourceId, versionNumber, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowVersion> findVersionsByResourceId(int siteId, int resourceId, int startIndex, int maxItems, boolean includeDeletedVersions) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {siteId, resourceId, startIndex, maxItems, includeDeletedVersions});
        return (List<FlowVersion>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure7(new Object[] {this, siteId, resourceId, startIndex, maxItems, includeDeletedVersions, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowVersion> findVersionsByResourceId_aroundBody4(FlowVersionDaoJpa dao, int siteId, int resourceId, int startIndex, int maxItems, boolean includeDeletedVersions, JoinPoint joinPoint) {
        // With includeDeletedVersions false the query adds a content key test, hiding versions
        // cleared by deleteContentByResourceIdAndVersionNumber; for versions 1 to 4 with version 3
        // cleared it yields 4, 2, 1, and with true it yields 4, 3, 2, 1. startIndex and maxItems
        // go to the base class's paging helper ahead of the bound values.
        return dao.queryForMultipleResultsPaged(startIndex, maxItems,
                "SELECT fv FROM FlowVersion fv WHERE fv.siteId = ?1 AND fv.flow.id = ?2"
                        + (includeDeletedVersions ? "" : " AND fv.contentKey IS NOT NULL")
                        + " ORDER BY fv.versionNumber DESC",
                siteId, resourceId);
    }

    static final List<FlowVersion> findVersionsByResourceId_aroundBody6(FlowVersionDaoJpa dao, int siteId, int resourceId, int startIndex, int maxItems, boolean includeDeletedVersions, JoinPoint joinPoint) {
        // Same wrapping as the other bodies, here with ajc$tjp_1 so this paged overload is told
        // apart from the unpaged one that shares its name.
        return (List<FlowVersion>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure5(new Object[] {dao, siteId, resourceId, startIndex, maxItems, includeDeletedVersions, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowVersion> findVersionsByResourceId(int siteId, int resourceId, boolean includeDeletedVersions) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {siteId, resourceId, includeDeletedVersions});
        return (List<FlowVersion>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure11(new Object[] {this, siteId, resourceId, includeDeletedVersions, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowVersion> findVersionsByResourceId_aroundBody8(FlowVersionDaoJpa dao, int siteId, int resourceId, boolean includeDeletedVersions, JoinPoint joinPoint) {
        // Same text and ordering as the paged overload but handed to queryForMultipleResults with
        // no startIndex or maxItems.
        return dao.queryForMultipleResults(
                "SELECT fv FROM FlowVersion fv WHERE fv.siteId = ?1 AND fv.flow.id = ?2"
                        + (includeDeletedVersions ? "" : " AND fv.contentKey IS NOT NULL")
                        + " ORDER BY fv.versionNumber DESC",
                siteId, resourceId);
    }

    static final List<FlowVersion> findVersionsByResourceId_aroundBody10(FlowVersionDaoJpa dao, int siteId, int resourceId, boolean includeDeletedVersions, JoinPoint joinPoint) {
        // Wraps the unpaged body with ajc$tjp_2, the static part of the three-argument overload.
        return (List<FlowVersion>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure9(new Object[] {dao, siteId, resourceId, includeDeletedVersions, joinPoint}), ajc$tjp_2);
    }

    /** Records the extract encryption state on every version of the flow. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setExtractEncryptionState(Flow flow, ExtractEncryptionState extractEncryptionState) {
        // Two-argument form of makeJP, used where the arguments fit without building an Object
        // array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, flow, extractEncryptionState);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure15(new Object[] {this, flow, extractEncryptionState, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void setExtractEncryptionState_aroundBody12(FlowVersionDaoJpa dao, Flow flow, ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        // A bulk JPQL update goes straight to the database, so pending changes are flushed first
        // to reach the rows before the update; FlowVersion entities already loaded in this
        // persistence context keep their old state afterwards.
        dao.m_entityManager.flush();
        // A null state is stored as null; otherwise value() is stored, so the column holds that
        // value and not the enum itself. Matching on fv.flow compares by the flow entity, so every
        // version of that flow is updated whatever its site.
        dao.m_entityManager.createQuery("UPDATE FlowVersion fv SET fv.extractEncryptionState = :state WHERE fv.flow = :flow")
                .setParameter("state", extractEncryptionState == null ? null : extractEncryptionState.value())
                .setParameter("flow", flow)
                .executeUpdate();
    }

    static final void setExtractEncryptionState_aroundBody14(FlowVersionDaoJpa dao, Flow flow, ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        // Runs the update body inside the rollbackFor = Exception transaction advice, so a failure
        // in the update rolls the whole transaction back.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure13(new Object[] {dao, flow, extractEncryptionState, joinPoint}), ajc$tjp_3);
    }

    /** Deletes the rows of every version of the flow. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByFlowId(int flowId) {
        // This method runs its body in place with no join point; the flush comes first so pending
        // inserts or updates of versions are written before the bulk delete removes those rows.
        m_entityManager.flush();
        // Removes rows of every site for this flow id, since the statement has no site condition.
        m_entityManager.createQuery("DELETE FROM FlowVersion fv WHERE fv.flow.id = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteContentByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNumber) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {siteId, resourceId, versionNumber});
        // Nothing is returned, so the aspect's result is dropped here.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure19(new Object[] {this, siteId, resourceId, versionNumber, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteContentByResourceIdAndVersionNumber_aroundBody16(FlowVersionDaoJpa dao, int siteId, int resourceId, int versionNumber, JoinPoint joinPoint) {
        // Flushes before the bulk update for the same reason as the other write methods.
        dao.m_entityManager.flush();
        // Only the content key is cleared and the row stays, so getVersionCountForResource still
        // counts it while listings with includeDeletedVersions false hide it.
        dao.m_entityManager.createQuery(
                "UPDATE FlowVersion fv SET fv.contentKey = NULL WHERE fv.siteId = :siteId AND fv.flow.id = :flowId"
                        + " AND fv.versionNumber = :versionNumber")
                .setParameter("siteId", siteId)
                .setParameter("flowId", resourceId)
                .setParameter("versionNumber", versionNumber)
                .executeUpdate();
    }

    static final void deleteContentByResourceIdAndVersionNumber_aroundBody18(FlowVersionDaoJpa dao, int siteId, int resourceId, int versionNumber, JoinPoint joinPoint) {
        // Wraps the clearing body in the write transaction advice with ajc$tjp_4.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure17(new Object[] {dao, siteId, resourceId, versionNumber, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getVersionCountForResource(int siteId, int resourceId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, siteId, resourceId);
        // Conversions.longValue unboxes the Object that comes back through the aspect chain into
        // the primitive long this method returns.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure23(new Object[] {this, siteId, resourceId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getVersionCountForResource_aroundBody20(FlowVersionDaoJpa dao, int siteId, int resourceId, JoinPoint joinPoint) {
        // Counts every row for the site and flow, including versions whose content key was
        // cleared.
        return dao.queryForCount("SELECT COUNT(fv) FROM FlowVersion fv WHERE fv.siteId = ?1 AND fv.flow.id = ?2", siteId, resourceId);
    }

    static final long getVersionCountForResource_aroundBody22(FlowVersionDaoJpa dao, int siteId, int resourceId, JoinPoint joinPoint) {
        // The inner advice also returns Object, so the count is unboxed at this level as well.
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure21(new Object[] {dao, siteId, resourceId, joinPoint}), ajc$tjp_5));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllVersionContentKeysByType(String sosType) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, sosType);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure27(new Object[] {this, sosType, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllVersionContentKeysByType_aroundBody24(FlowVersionDaoJpa dao, String sosType, JoinPoint joinPoint) {
        // Only one of two fixed strings from sosTypeClause is joined into the query text; the type
        // value itself is always bound as a parameter, never concatenated.
        final TypedQuery<String> query = dao.m_entityManager.createQuery(
                "SELECT fv.contentKey FROM FlowVersion fv WHERE fv.contentKey IS NOT NULL AND " + sosTypeClause(sosType), String.class);
        // setSosType binds :sosType only when the clause named it, and returns the same typed
        // query so getResultList can follow directly.
        return setSosType(query, sosType).getResultList();
    }

    static final List<String> getAllVersionContentKeysByType_aroundBody26(FlowVersionDaoJpa dao, String sosType, JoinPoint joinPoint) {
        // Wraps the key listing in the read-only advice with ajc$tjp_6.
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure25(new Object[] {dao, sosType, joinPoint}), ajc$tjp_6);
    }

    @Override
    public List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String sosType) {
        // This method has no join point or transaction annotation and queries directly; each row
        // is an array with the content key at index 0 and the site id at index 1.
        final TypedQuery<Object[]> query = m_entityManager.createQuery(
                "SELECT fv.contentKey, fv.siteId FROM FlowVersion fv WHERE fv.contentKey IS NOT NULL AND " + sosTypeClause(sosType),
                Object[].class);
        return setSosType(query, sosType).getResultList()
                .stream()
                .map(row -> new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[0]))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllVersionContentKeysBySiteAndType(int siteId, String sosType) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, siteId, sosType);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure31(new Object[] {this, siteId, sosType, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllVersionContentKeysBySiteAndType_aroundBody28(FlowVersionDaoJpa dao, int siteId, String sosType, JoinPoint joinPoint) {
        // siteId is bound right after the query is created; setSosType then adds :sosType only
        // when the clause holds it.
        final TypedQuery<String> query = dao.m_entityManager.createQuery(
                "SELECT fv.contentKey FROM FlowVersion fv WHERE fv.contentKey IS NOT NULL AND fv.siteId = :siteId AND "
                        + sosTypeClause(sosType), String.class)
                .setParameter("siteId", siteId);
        return setSosType(query, sosType).getResultList();
    }

    static final List<String> getAllVersionContentKeysBySiteAndType_aroundBody30(FlowVersionDaoJpa dao, int siteId, String sosType, JoinPoint joinPoint) {
        // Wraps the site-scoped key listing with ajc$tjp_7.
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure29(new Object[] {dao, siteId, sosType, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowVersion findByVersionContentKeyAndType(String contentKey, String sosType) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, contentKey, sosType);
        return (FlowVersion) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure35(new Object[] {this, contentKey, sosType, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowVersion findByVersionContentKeyAndType_aroundBody32(FlowVersionDaoJpa dao, String contentKey, String sosType, JoinPoint joinPoint) {
        // A null content key fails here with Guava's NullPointerException and that message, before
        // any query is built.
        Preconditions.checkNotNull(contentKey, "contentKey must not be null.");
        final TypedQuery<FlowVersion> query = dao.m_entityManager.createQuery(
                "SELECT fv FROM FlowVersion fv WHERE fv.contentKey = :key AND " + sosTypeClause(sosType), FlowVersion.class)
                .setParameter("key", contentKey);
        // setMaxResults(1) caps the fetch; the query has no ORDER BY, so if several versions share
        // a key and type, which one comes back is left to the database.
        final List<FlowVersion> versions = setSosType(query, sosType).setMaxResults(1).getResultList();
        // Reading a list and taking its first entry yields null when nothing matches, instead of
        // the exception getSingleResult would throw.
        return versions.isEmpty() ? null : versions.get(0);
    }

    static final FlowVersion findByVersionContentKeyAndType_aroundBody34(FlowVersionDaoJpa dao, String contentKey, String sosType, JoinPoint joinPoint) {
        // Wraps the lookup with ajc$tjp_8; a null from the body comes back through the cast.
        return (FlowVersion) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure33(new Object[] {dao, contentKey, sosType, joinPoint}), ajc$tjp_8);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllVersionsOnSite(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, siteId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure39(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteAllVersionsOnSite_aroundBody36(FlowVersionDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Flushes so pending version changes are written before every row of the site is removed.
        dao.m_entityManager.flush();
        dao.m_entityManager.createQuery("DELETE FROM FlowVersion fv WHERE fv.siteId = :siteId")
                .setParameter("siteId", siteId)
                .executeUpdate();
    }

    static final void deleteAllVersionsOnSite_aroundBody38(FlowVersionDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Wraps the site-wide delete in the write transaction advice with ajc$tjp_9.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure37(new Object[] {dao, siteId, joinPoint}), ajc$tjp_9);
    }

    /** Keeps the newest maxAllowed versions of each flow of the site, deleting the older ones. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteExcessVersionsFromResources(int siteId, int maxAllowed) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, siteId, maxAllowed);
        // Entry point for trimming every flow of a site; see the native statement below for how
        // the cutoff is found.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure43(new Object[] {this, siteId, maxAllowed, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteExcessVersionsFromResources_aroundBody40(FlowVersionDaoJpa dao, int siteId, int maxAllowed, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        // For each row, the inner select takes that row's flow's version numbers newest first,
        // keeps the first :limit of them, and deletes the row if it is older than the smallest
        // kept number. With versions 1 to 7 and limit 5 the kept set is 7 to 3, the minimum is 3,
        // and versions 1 and 2 go. A flow with no more than limit versions keeps them all. With
        // limit 0 the kept set is empty, MIN gives NULL, the comparison is never true and nothing
        // is deleted. Rows count whether or not their content key is set.
        dao.m_entityManager.createNativeQuery(
                "DELETE FROM flow_versions AS fv1 WHERE site_id = :siteId AND version_number < (SELECT MIN(version_number) FROM"
                        + " (SELECT version_number FROM flow_versions WHERE flow_id = fv1.flow_id"
                        + " ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)")
                .setParameter("siteId", siteId)
                .setParameter("limit", maxAllowed)
                .executeUpdate();
    }

    static final void deleteExcessVersionsFromResources_aroundBody42(FlowVersionDaoJpa dao, int siteId, int maxAllowed, JoinPoint joinPoint) {
        // Wraps the site-wide trim with ajc$tjp_10.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure41(new Object[] {dao, siteId, maxAllowed, joinPoint}), ajc$tjp_10);
    }

    /** Keeps the newest maxAllowed versions of one flow, deleting the older ones. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteExcessVersionsFromResource(int siteId, int maxAllowed, int resourceId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] {siteId, maxAllowed, resourceId});
        // Argument order here is siteId, maxAllowed, resourceId, matching the order in ajc$tjp_11.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure47(new Object[] {this, siteId, maxAllowed, resourceId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteExcessVersionsFromResource_aroundBody44(FlowVersionDaoJpa dao, int siteId, int maxAllowed, int resourceId, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        // Same cutoff rule as the site-wide trim, with an extra flow_id condition so only one flow
        // is touched; versions 2, 5, 9 with limit 2 keep 9 and 5 and delete 2.
        dao.m_entityManager.createNativeQuery(
                "DELETE FROM flow_versions AS fv1 WHERE site_id = :siteId AND flow_id = :flowId"
                        + " AND version_number < (SELECT MIN(version_number) FROM"
                        + " (SELECT version_number FROM flow_versions WHERE flow_id = fv1.flow_id"
                        + " ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)")
                .setParameter("siteId", siteId)
                .setParameter("flowId", resourceId)
                .setParameter("limit", maxAllowed)
                .executeUpdate();
    }

    static final void deleteExcessVersionsFromResource_aroundBody46(FlowVersionDaoJpa dao, int siteId, int maxAllowed, int resourceId, JoinPoint joinPoint) {
        // Wraps the single-flow trim with ajc$tjp_11.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure45(new Object[] {dao, siteId, maxAllowed, resourceId, joinPoint}), ajc$tjp_11);
    }

    /** Number of versions with content beyond the limit, summed over the flows of the site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getNumVersionsOverLimitOnSite(int siteId, int limit) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, siteId, limit);
        // Unboxes the Object result of the aspect chain into a long.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure51(new Object[] {this, siteId, limit, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getNumVersionsOverLimitOnSite_aroundBody48(FlowVersionDaoJpa dao, int siteId, int limit, JoinPoint joinPoint) {
        // For each flow of the site, counts versions that still have content and subtracts the
        // limit; only positive excesses are summed. Flows with 8 and 2 such versions and limit 5
        // give 3 and -3, and only the 3 is kept. Unlike the trim statements, rows with a cleared
        // content key do not count here, so the two can differ when such rows exist.
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT SUM(excess) FROM (SELECT (COUNT(version_number) - :limit) AS excess FROM flow_versions"
                        + " WHERE content_key IS NOT NULL AND site_id = :siteId GROUP BY flow_id) AS excess_counts"
                        + " WHERE excess > 0")
                .setParameter("limit", limit)
                .setParameter("siteId", siteId);
        // The native driver may return any numeric type, so it is read as Number and then
        // converted.
        final Number result = (Number) query.getSingleResult();
        // SUM over no rows is NULL, as when no flow exceeds the limit, and that case is reported
        // as 0.
        return result == null ? 0 : result.longValue();
    }

    static final long getNumVersionsOverLimitOnSite_aroundBody50(FlowVersionDaoJpa dao, int siteId, int limit, JoinPoint joinPoint) {
        // Unboxes the advice result inside this wrapper as well.
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure49(new Object[] {dao, siteId, limit, joinPoint}), ajc$tjp_12));
    }

    /** Versions above startId stored in one of the SOS types and published before the date, by id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowVersion> findBySosTypes(int startId, int batchSize, Date maxPublishedAt, Collection<String> sosTypes) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[] {startId, batchSize, maxPublishedAt, sosTypes});
        return (List<FlowVersion>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure55(new Object[] {this, startId, batchSize, maxPublishedAt, sosTypes, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowVersion> findBySosTypes_aroundBody52(FlowVersionDaoJpa dao, int startId, int batchSize, Date maxPublishedAt, Collection<String> sosTypes, JoinPoint joinPoint) {
        // sosTypes binds to ?1, startId to ?2 and maxPublishedAt to ?3, with batchSize passed
        // ahead of them. Because ids must exceed startId and come in ascending order, a caller can
        // pass the largest id of one result as startId of the next call: ids 10, 12, 15 with a
        // first result ending at 12 resume at 15. The date test is strict, so a version published
        // exactly at maxPublishedAt is left out.
        return dao.queryForNResults(
                "SELECT fv FROM FlowVersion fv WHERE fv.sosType IN (?1) AND fv.id > ?2 AND fv.publishedAt < ?3 ORDER BY fv.id ASC",
                batchSize, sosTypes, startId, maxPublishedAt);
    }

    static final List<FlowVersion> findBySosTypes_aroundBody54(FlowVersionDaoJpa dao, int startId, int batchSize, Date maxPublishedAt, Collection<String> sosTypes, JoinPoint joinPoint) {
        // Wraps the batch read with ajc$tjp_13.
        return (List<FlowVersion>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure53(new Object[] {dao, startId, batchSize, maxPublishedAt, sosTypes, joinPoint}), ajc$tjp_13);
    }

    /** Bytes of version content stored per site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, siteIds);
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowVersionDaoJpa$AjcClosure59(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<Integer, Long> getStorageUsed_aroundBody56(FlowVersionDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        final Map<Integer, Long> storage = new HashMap<>();
        // A null or empty set returns an empty map without querying, which avoids building an IN
        // clause with no values.
        if (siteIds == null || siteIds.isEmpty()) {
            return storage;
        }
        // Sums size only over versions that still have content; a site with no such rows gets no
        // entry at all rather than a 0.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT fv.siteId, SUM(fv.size) FROM FlowVersion fv WHERE fv.siteId IN (:siteIds) AND fv.contentKey IS NOT NULL"
                        + " GROUP BY fv.siteId", Object[].class)
                .setParameter("siteIds", siteIds)
                .getResultList();
        for (Object[] row : rows) {
            // A null sum is stored as 0, and reading the sum as Number covers whatever numeric
            // type the provider returns for SUM.
            storage.put((Integer) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue());
        }
        return storage;
    }

    static final Map<Integer, Long> getStorageUsed_aroundBody58(FlowVersionDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        // Wraps the storage query with ajc$tjp_14.
        return (Map<Integer, Long>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowVersionDaoJpa$AjcClosure57(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_14);
    }

    private static String sosTypeClause(String sosType) {
        // A null type needs IS NULL, because an equality test against NULL never matches any row
        // in SQL.
        return sosType == null ? "fv.sosType IS NULL" : "fv.sosType = :sosType";
    }

    private static <Q extends TypedQuery<?>> Q setSosType(Q query, String sosType) {
        // The IS NULL form has no :sosType parameter, and setting a parameter name the query lacks
        // makes JPA throw IllegalArgumentException, so binding is skipped for null.
        if (sosType != null) {
            query.setParameter("sosType", sosType);
        }
        return query;
    }

    /**
     * Builds the fifteen static parts once; each records the method name, declaring class,
     * parameter types and names, and return type, so these strings need to track the real
     * signatures when a method changes.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowVersionDaoJpa.java", FlowVersionDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findVersionByResourceIdAndVersionNumber", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:int", "siteId:resourceId:versionNumber", "", "com.elverel.domain.content.flows.entity.FlowVersion"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findVersionsByResourceId", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:int:int:boolean", "siteId:resourceId:startIndex:maxItems:includeDeletedVersions", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findVersionsByResourceId", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:boolean", "siteId:resourceId:includeDeletedVersions", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setExtractEncryptionState", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "com.elverel.domain.content.flows.entity.Flow:com.elverel.domain.content.extracts.ExtractEncryptionState", "flow:extractEncryptionState", "", "void"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteContentByResourceIdAndVersionNumber", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:int", "siteId:resourceId:versionNumber", "", "void"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getVersionCountForResource", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int", "siteId:resourceId", "", "long"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllVersionContentKeysByType", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "java.lang.String", "sosType", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllVersionContentKeysBySiteAndType", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:java.lang.String", "siteId:sosType", "", "java.util.List"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByVersionContentKeyAndType", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "java.lang.String:java.lang.String", "contentKey:sosType", "", "com.elverel.domain.content.flows.entity.FlowVersion"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllVersionsOnSite", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int", "siteId", "", "void"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteExcessVersionsFromResources", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int", "siteId:maxAllowed", "", "void"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteExcessVersionsFromResource", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:int", "siteId:maxAllowed:resourceId", "", "void"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumVersionsOverLimitOnSite", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int", "siteId:limit", "", "long"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySosTypes", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "int:int:java.util.Date:java.util.Collection", "startId:batchSize:maxPublishedAt:sosTypes", "", "java.util.List"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStorageUsed", "com.elverel.domain.content.flows.jpa.FlowVersionDaoJpa", "java.util.Set", "siteIds", "", "java.util.Map"), 114);
    }
}
