/*
 * Reads and changes flow draft rows through the JPA entity manager: lookups by id, luid, owner,
 * flow and storage data id, keyset-paged id scans, counts, storage sums, bulk deletes and extract
 * encryption state moves. Each annotated public method builds a join point from its ajc$tjp_N
 * static part and hands TransactionLoggerAspect a closure over its arguments. A paired aroundBody
 * method runs another closure under Spring's AnnotationTransactionAspect, and the lower-numbered
 * aroundBody of each pair holds the query itself. ajc$preClinit fills the static parts once, from
 * the static block. Paged methods return ids strictly above startId in ascending id order.
 */
package com.elverel.domain.content.flows.drafts.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionQueries;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.drafts.dao.IFlowDraftDao;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for flow drafts, also serving as the server content DAO for FLOW_DRAFT content. A
 * draft without a flow (unparented) has never been published; a virtual draft exists only for an
 * open authoring session. The draft document and packaged files are stored in SOS under their ids.
 */
@Repository
public class FlowDraftDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<FlowDraftEntity> implements IFlowDraftDao {
    /**
     * One join point static part for each advised public method, in method order from ajc$tjp_0
     * for findByIds to ajc$tjp_38 for fetchStructureInfo. Each stays null until ajc$preClinit
     * runs. Each is used twice: by its public method when it builds the join point, and by the
     * paired aroundBody method when it calls the transaction aspect, so the two indexes must
     * agree.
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
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;

    static {
        // Runs once when the class initializes, before any instance exists, so every makeJP and
        // transaction-aspect call below finds its static part already set.
        ajc$preClinit();
    }


    /** Pending states, which the extract encryption jobs move on. */
    private static final List<Integer> PENDING_STATES = Arrays.asList(ExtractEncryptionState.PendingEncryption.value(),
            ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.PendingRekey.value());

    /**
     * Hands the entity class to the site-specific authorizable base DAO; the methods here use the
     * m_entityManager field and the queryFor helpers it provides.
     */
    public FlowDraftDaoJpa() {
        super(FlowDraftEntity.class);
    }

    /**
     * Runs a JPQL query whose IN list is bound to the parameter named ids and returns every row as
     * the given type. A null or empty collection returns a new empty list without touching the
     * database, so no query is ever built with an empty IN list. It is static and takes the dao as
     * a parameter because the aroundBody methods that call it are static and have no this.
     */
    private static <R> List<R> inQuery(FlowDraftDaoJpa dao, String jpql, Class<R> type, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(jpql, type).setParameter("ids", ids).getResultList();
    }

    /**
     * Keyset page of draft ids. The where fragment is spliced into the JPQL text, so callers must
     * pass a constant that uses the parameter named by name, which gets bound to values. Example:
     * matching ids 3, 7, 9 and 12 with startId 7 and maxItems 2 give [9, 12], and the caller
     * passes 12 as startId for the next page. Null or empty values return an empty list without a
     * query.
     */
    private static List<Integer> idsAbove(FlowDraftDaoJpa dao, String where, String name, Collection<Integer> values, int startId,
                                          int maxItems) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE " + where + " AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter(name, values)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /**
     * REQUIRED joins a caller's transaction when there is one. readOnly with noRollbackFor
     * Exception means a failing lookup does not by itself mark that surrounding transaction for
     * rollback.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> findByIds(Collection<Integer> ids) {
        // Captures this call as a join point on ajc$tjp_0 with its argument. A closure holding
        // this, ids and the join point goes to TransactionLoggerAspect, and the Object it returns
        // is cast back to the declared list type.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, ids);
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure3(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body. Ids are matched with IN and returned in ascending id order. Ids with no row are
     * simply absent, so the result can be shorter than the input, and a null or empty collection
     * gives an empty list through inQuery.
     */
    static final List<FlowDraftEntity> findByIds_aroundBody0(FlowDraftDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return inQuery(dao, "SELECT d FROM FlowDraftEntity d WHERE d.id IN (:ids) ORDER BY d.id", FlowDraftEntity.class, ids);
    }

    /**
     * Runs a closure over the same arguments inside the around advice of Spring's
     * AnnotationTransactionAspect, keyed by ajc$tjp_0, the same static part the public method used
     * for its join point.
     */
    static final List<FlowDraftEntity> findByIds_aroundBody2(FlowDraftDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure1(new Object[] {dao, ids, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findById(int id) {
        // Same join point pattern as findByIds. The int id is boxed into both the argument list
        // and the closure's Object array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, id);
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure7(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * EntityManager.find looks up by primary key with no site filter. A draft already loaded in
     * the persistence context comes back from there, and an id with no row yields null.
     */
    static final FlowDraftEntity findById_aroundBody4(FlowDraftDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(FlowDraftEntity.class, id);
    }

    /**
     * Transaction-aspect half of findById, keyed by ajc$tjp_1.
     */
    static final FlowDraftEntity findById_aroundBody6(FlowDraftDaoJpa dao, int id, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure5(new Object[] {dao, id, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getAllCount() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        // The logging aspect returns an Object; Conversions.longValue unboxes it back to the
        // primitive long that the interface declares.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure11(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getAllCount_aroundBody8(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Counts every draft on every site, virtual and unparented ones included, since the query
        // has no filter.
        return dao.queryForCount("SELECT COUNT(d) FROM FlowDraftEntity d");
    }

    static final long getAllCount_aroundBody10(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure9(new Object[] {dao, joinPoint}), ajc$tjp_2));
    }

    /**
     * rollbackFor Exception: any exception thrown during the delete rolls the transaction back,
     * including a malformed luid.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteByLuids(int siteId, Set<String> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, luids);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure15(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Deletes only within siteId, so a luid that belongs to another site removes nothing. Null or
     * empty luids return 0 before any flush or query.
     */
    static final int deleteByLuids_aroundBody12(FlowDraftDaoJpa dao, int siteId, Set<String> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return 0;
        }
        // Every luid is parsed before anything is written. A string that is not a UUID makes
        // UUID.fromString throw IllegalArgumentException, so nothing is deleted for the batch.
        final List<UUID> uuids = luids.stream().map(UUID::fromString).collect(Collectors.toList());
        // The bulk DELETE runs in the database and bypasses the persistence context. Pending
        // entity changes are flushed first so they reach the database before the rows go. Entities
        // already loaded stay in the context after their rows are deleted.
        dao.m_entityManager.flush();
        // Returns the row count that the database reports. It can be below luids.size() when some
        // luids match no draft of the site.
        return dao.m_entityManager.createQuery("DELETE FROM FlowDraftEntity d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids)")
                .setParameter("siteId", siteId)
                .setParameter("luids", uuids)
                .executeUpdate();
    }

    static final int deleteByLuids_aroundBody14(FlowDraftDaoJpa dao, int siteId, Set<String> luids, JoinPoint joinPoint) {
        // Transaction-aspect half of deleteByLuids. Conversions.intValue turns the aspect's Object
        // result back into the int count.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure13(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_3));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteByIds(int siteId, Set<Integer> draftIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, draftIds);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure19(new Object[] {this, siteId, draftIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Same flush-then-bulk-delete order as deleteByLuids, restricted to siteId. Example: draftIds
     * {4, 9} where only draft 4 belongs to siteId deletes one row and returns 1. Null or empty ids
     * return 0 without flushing.
     */
    static final int deleteByIds_aroundBody16(FlowDraftDaoJpa dao, int siteId, Set<Integer> draftIds, JoinPoint joinPoint) {
        if (draftIds == null || draftIds.isEmpty()) {
            return 0;
        }
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery("DELETE FROM FlowDraftEntity d WHERE d.siteId = :siteId AND d.id IN (:ids)")
                .setParameter("siteId", siteId)
                .setParameter("ids", draftIds)
                .executeUpdate();
    }

    static final int deleteByIds_aroundBody18(FlowDraftDaoJpa dao, int siteId, Set<Integer> draftIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure17(new Object[] {dao, siteId, draftIds, joinPoint}), ajc$tjp_4));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findByDocumentDataId(String documentDataId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, documentDataId);
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure23(new Object[] {this, documentDataId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowDraftEntity findByDocumentDataId_aroundBody20(FlowDraftDaoJpa dao, String documentDataId, JoinPoint joinPoint) {
        // Finds a draft by the data id of its stored document. ORDER BY d.id fixes the row order,
        // so if two drafts share the id the same one is found on every call.
        return dao.queryForTop1Result("SELECT d FROM FlowDraftEntity d WHERE d.documentDataId = ?1 ORDER BY d.id", documentDataId);
    }

    static final FlowDraftEntity findByDocumentDataId_aroundBody22(FlowDraftDaoJpa dao, String documentDataId, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure21(new Object[] {dao, documentDataId, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findByPackagedFilesDataId(String packagedFilesDataId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, packagedFilesDataId);
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure27(new Object[] {this, packagedFilesDataId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowDraftEntity findByPackagedFilesDataId_aroundBody24(FlowDraftDaoJpa dao, String packagedFilesDataId, JoinPoint joinPoint) {
        // Counterpart of findByDocumentDataId for the data id of the packaged files, with the same
        // ordering rule for shared ids.
        return dao.queryForTop1Result("SELECT d FROM FlowDraftEntity d WHERE d.packagedFilesDataId = ?1 ORDER BY d.id", packagedFilesDataId);
    }

    static final FlowDraftEntity findByPackagedFilesDataId_aroundBody26(FlowDraftDaoJpa dao, String packagedFilesDataId, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure25(new Object[] {dao, packagedFilesDataId, joinPoint}), ajc$tjp_6);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findBySiteIdAndLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, siteId, luid);
        // A two-argument join point. The closure array carries this, siteId, luid and the join
        // point in that order.
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure31(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowDraftEntity findBySiteIdAndLuid_aroundBody28(FlowDraftDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // A null luid (NullPointerException) or a string that is not a UUID
        // (IllegalArgumentException) returns null instead of throwing, and no query is run.
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // The luid is compared against luidUUID, a UUID-typed field, which is why the string is
        // parsed before the query.
        return dao.queryForTop1Result("SELECT d FROM FlowDraftEntity d WHERE d.siteId = ?1 AND d.luidUUID = ?2", siteId, luidUuid);
    }

    static final FlowDraftEntity findBySiteIdAndLuid_aroundBody30(FlowDraftDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure29(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findBySiteIdAndId(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, siteId, id);
        // Same wrapper pattern, keyed by ajc$tjp_8.
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure35(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowDraftEntity findBySiteIdAndId_aroundBody32(FlowDraftDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Site-scoped primary key lookup. Unlike findById, an id that exists only on another site
        // does not match.
        return dao.queryForTop1Result("SELECT d FROM FlowDraftEntity d WHERE d.siteId = ?1 AND d.id = ?2", siteId, id);
    }

    static final FlowDraftEntity findBySiteIdAndId_aroundBody34(FlowDraftDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure33(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_8);
    }

    /** The user's draft of the flow. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowDraftEntity findBySiteIdUserIdAndFlowId(int siteId, int userId, int flowId) {
        // With three arguments, the join point receives them as an Object array rather than as
        // separate parameters.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {siteId, userId, flowId});
        return (FlowDraftEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure39(new Object[] {this, siteId, userId, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowDraftEntity findBySiteIdUserIdAndFlowId_aroundBody36(FlowDraftDaoJpa dao, int siteId, int userId, int flowId, JoinPoint joinPoint) {
        // userId is matched against ownerId. ORDER BY d.id keeps the result stable when the user
        // holds more than one draft of the same flow.
        return dao.queryForTop1Result(
                "SELECT d FROM FlowDraftEntity d WHERE d.siteId = ?1 AND d.ownerId = ?2 AND d.flowId = ?3 ORDER BY d.id", siteId, userId, flowId);
    }

    static final FlowDraftEntity findBySiteIdUserIdAndFlowId_aroundBody38(FlowDraftDaoJpa dao, int siteId, int userId, int flowId, JoinPoint joinPoint) {
        return (FlowDraftEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure37(new Object[] {dao, siteId, userId, flowId, joinPoint}), ajc$tjp_9);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> findBySiteIdAndFlowId(int siteId, int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, siteId, flowId);
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure43(new Object[] {this, siteId, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowDraftEntity> findBySiteIdAndFlowId_aroundBody40(FlowDraftDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        // All drafts of the flow on the site, virtual ones included, lowest id first.
        return dao.queryForMultipleResults("SELECT d FROM FlowDraftEntity d WHERE d.siteId = ?1 AND d.flowId = ?2 ORDER BY d.id", siteId, flowId);
    }

    static final List<FlowDraftEntity> findBySiteIdAndFlowId_aroundBody42(FlowDraftDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure41(new Object[] {dao, siteId, flowId, joinPoint}), ajc$tjp_10);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> findNonVirtualDraftsBySiteIdAndFlowId(int siteId, int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, siteId, flowId);
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure47(new Object[] {this, siteId, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowDraftEntity> findNonVirtualDraftsBySiteIdAndFlowId_aroundBody44(FlowDraftDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        // Same as findBySiteIdAndFlowId but leaves out virtual drafts through isVirtualDraft =
        // false.
        return dao.queryForMultipleResults(
                "SELECT d FROM FlowDraftEntity d WHERE d.siteId = ?1 AND d.flowId = ?2 AND d.isVirtualDraft = false ORDER BY d.id",
                siteId, flowId);
    }

    static final List<FlowDraftEntity> findNonVirtualDraftsBySiteIdAndFlowId_aroundBody46(FlowDraftDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure45(new Object[] {dao, siteId, flowId, joinPoint}), ajc$tjp_11);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDocumentDataIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure51(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllDocumentDataIds_aroundBody48(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Every non-null document data id across all sites, unpaged and with no DISTINCT, so an id
        // shared by two drafts appears twice.
        return dao.m_entityManager.createQuery(
                "SELECT d.documentDataId FROM FlowDraftEntity d WHERE d.documentDataId IS NOT NULL", String.class).getResultList();
    }

    static final List<String> getAllDocumentDataIds_aroundBody50(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure49(new Object[] {dao, joinPoint}), ajc$tjp_12);
    }

    /** Rows of [document data id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllDocumentDataIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure55(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> getAllDocumentDataIdsWithSiteInfo_aroundBody52(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Each row is a two-element Object[] in SELECT order, document data id then site id.
        // Callers read it by position.
        return dao.m_entityManager.createQuery(
                "SELECT d.documentDataId, d.siteId FROM FlowDraftEntity d WHERE d.documentDataId IS NOT NULL", Object[].class)
                .getResultList();
    }

    static final List<Object[]> getAllDocumentDataIdsWithSiteInfo_aroundBody54(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure53(new Object[] {dao, joinPoint}), ajc$tjp_13);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getDocumentDataIdsForSites(Set<Integer> siteIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, siteIds);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure59(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getDocumentDataIdsForSites_aroundBody56(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        // siteIds is bound to the ids parameter that inQuery sets. Null or empty siteIds give an
        // empty list.
        return inQuery(dao, "SELECT d.documentDataId FROM FlowDraftEntity d WHERE d.documentDataId IS NOT NULL AND d.siteId IN (:ids)",
                String.class, siteIds);
    }

    static final List<String> getDocumentDataIdsForSites_aroundBody58(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure57(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_14);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllPackagedFilesDataIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure63(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllPackagedFilesDataIds_aroundBody60(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Packaged files counterpart of getAllDocumentDataIds, with the same null filter, no
        // paging and no DISTINCT.
        return dao.m_entityManager.createQuery(
                "SELECT d.packagedFilesDataId FROM FlowDraftEntity d WHERE d.packagedFilesDataId IS NOT NULL", String.class).getResultList();
    }

    static final List<String> getAllPackagedFilesDataIds_aroundBody62(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure61(new Object[] {dao, joinPoint}), ajc$tjp_15);
    }

    /** Rows of [packaged files data id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllPackagedFilesDataIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure67(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> getAllPackagedFilesDataIdsWithSiteInfo_aroundBody64(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Rows are [packaged files data id, site id] in SELECT order.
        return dao.m_entityManager.createQuery(
                "SELECT d.packagedFilesDataId, d.siteId FROM FlowDraftEntity d WHERE d.packagedFilesDataId IS NOT NULL", Object[].class)
                .getResultList();
    }

    static final List<Object[]> getAllPackagedFilesDataIdsWithSiteInfo_aroundBody66(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure65(new Object[] {dao, joinPoint}), ajc$tjp_16);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getPackagedFilesDataIdsForSites(Set<Integer> siteIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, siteIds);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure71(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getPackagedFilesDataIdsForSites_aroundBody68(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        // Site-filtered packaged files data ids. Null or empty siteIds return an empty list
        // through inQuery.
        return inQuery(dao,
                "SELECT d.packagedFilesDataId FROM FlowDraftEntity d WHERE d.packagedFilesDataId IS NOT NULL AND d.siteId IN (:ids)",
                String.class, siteIds);
    }

    static final List<String> getPackagedFilesDataIdsForSites_aroundBody70(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure69(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_17);
    }

    /** Ids above startId of the unparented drafts in the projects, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findUnparentedDraftIdsByProjectIds(Collection<Integer> projectIds, int startId, int maxItems) {
        // A three-argument join point again, so the arguments go in as an Object array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] {projectIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure75(new Object[] {this, projectIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findUnparentedDraftIdsByProjectIds_aroundBody72(FlowDraftDaoJpa dao, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Unparented means flowId IS NULL. The project ids fill the ids parameter named in the
        // fragment, which idsAbove binds.
        return idsAbove(dao, "d.flowId IS NULL AND d.projectId IN (:ids)", "ids", projectIds, startId, maxItems);
    }

    static final List<Integer> findUnparentedDraftIdsByProjectIds_aroundBody74(FlowDraftDaoJpa dao, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure73(new Object[] {dao, projectIds, startId, maxItems, joinPoint}), ajc$tjp_18);
    }

    /** Ids above startId of the unparented drafts the users own, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findUnparentedDraftIdsOwnedByUserIds(Collection<Integer> ownerIds, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, new Object[] {ownerIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure79(new Object[] {this, ownerIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findUnparentedDraftIdsOwnedByUserIds_aroundBody76(FlowDraftDaoJpa dao, Collection<Integer> ownerIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Same keyset paging as the project variant, filtering on ownerId instead of projectId.
        return idsAbove(dao, "d.flowId IS NULL AND d.ownerId IN (:ids)", "ids", ownerIds, startId, maxItems);
    }

    static final List<Integer> findUnparentedDraftIdsOwnedByUserIds_aroundBody78(FlowDraftDaoJpa dao, Collection<Integer> ownerIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure77(new Object[] {dao, ownerIds, startId, maxItems, joinPoint}), ajc$tjp_19);
    }

    /** Number of unparented drafts in the projects. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getCountForProjects(Collection<Integer> projectIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, projectIds);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure83(new Object[] {this, projectIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getCountForProjects_aroundBody80(FlowDraftDaoJpa dao, Collection<Integer> projectIds, JoinPoint joinPoint) {
        // Null or empty projects count as 0 without a query.
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        // COUNT comes back as a Long and intValue narrows it to the interface's int.
        return dao.m_entityManager.createQuery(
                "SELECT COUNT(d) FROM FlowDraftEntity d WHERE d.flowId IS NULL AND d.projectId IN (:ids)", Long.class)
                .setParameter("ids", projectIds)
                .getSingleResult().intValue();
    }

    static final int getCountForProjects_aroundBody82(FlowDraftDaoJpa dao, Collection<Integer> projectIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure81(new Object[] {dao, projectIds, joinPoint}), ajc$tjp_20));
    }

    /**
     * Deletes the drafts not updated since the first time, and the virtual drafts not updated since
     * the second; returns how many went.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int reapFlowDrafts(Date draftUpdatedBefore, Date virtualDraftUpdatedBefore) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, draftUpdatedBefore, virtualDraftUpdatedBefore);
        // Two Date arguments join the join point, and Conversions.intValue unboxes the combined
        // count the aspect returns.
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure87(new Object[] {this, draftUpdatedBefore, virtualDraftUpdatedBefore, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int reapFlowDrafts_aroundBody84(FlowDraftDaoJpa dao, Date draftUpdatedBefore, Date virtualDraftUpdatedBefore, JoinPoint joinPoint) {
        // Flushes pending changes so they reach the database before either bulk delete bypasses
        // the persistence context.
        dao.m_entityManager.flush();
        // Ordinary drafts are compared against draftUpdatedBefore. The comparison is strict, so a
        // draft updated exactly at the cutoff stays.
        final int drafts = dao.m_entityManager.createQuery(
                "DELETE FROM FlowDraftEntity d WHERE d.isVirtualDraft = false AND d.updatedAt < :before")
                .setParameter("before", draftUpdatedBefore)
                .executeUpdate();
        // Virtual drafts get their own cutoff. Both deletes run in one transaction, so with
        // rollbackFor Exception a failure here also undoes the first delete.
        final int virtualDrafts = dao.m_entityManager.createQuery(
                "DELETE FROM FlowDraftEntity d WHERE d.isVirtualDraft = true AND d.updatedAt < :before")
                .setParameter("before", virtualDraftUpdatedBefore)
                .executeUpdate();
        // Example: five old ordinary drafts and two old virtual drafts give 7.
        return drafts + virtualDrafts;
    }

    static final int reapFlowDrafts_aroundBody86(FlowDraftDaoJpa dao, Date draftUpdatedBefore, Date virtualDraftUpdatedBefore, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure85(new Object[] {dao, draftUpdatedBefore, virtualDraftUpdatedBefore, joinPoint}), ajc$tjp_21));
    }

    /** Ids of the drafts that still name an authoring session but were not updated since the time. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findFlowDraftsWithOldSessionIds(Date updatedBefore) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, updatedBefore);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure91(new Object[] {this, updatedBefore, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findFlowDraftsWithOldSessionIds_aroundBody88(FlowDraftDaoJpa dao, Date updatedBefore, JoinPoint joinPoint) {
        // Drafts whose lastSessionId is set and whose updatedAt is strictly before the time, in
        // ascending id order. The session ids are only read here, not cleared.
        return dao.m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE d.lastSessionId IS NOT NULL AND d.updatedAt < :before ORDER BY d.id", Integer.class)
                .setParameter("before", updatedBefore)
                .getResultList();
    }

    static final List<Integer> findFlowDraftsWithOldSessionIds_aroundBody90(FlowDraftDaoJpa dao, Date updatedBefore, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure89(new Object[] {dao, updatedBefore, joinPoint}), ajc$tjp_22);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findNonVirtualIdsOwnedByUserIds(Collection<Integer> userIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, userIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure95(new Object[] {this, userIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findNonVirtualIdsOwnedByUserIds_aroundBody92(FlowDraftDaoJpa dao, Collection<Integer> userIds, JoinPoint joinPoint) {
        // Non-virtual drafts of the owners, parented or not, in ascending id order. Null or empty
        // user ids give an empty list.
        return inQuery(dao, "SELECT d.id FROM FlowDraftEntity d WHERE d.isVirtualDraft = false AND d.ownerId IN (:ids) ORDER BY d.id",
                Integer.class, userIds);
    }

    static final List<Integer> findNonVirtualIdsOwnedByUserIds_aroundBody94(FlowDraftDaoJpa dao, Collection<Integer> userIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure93(new Object[] {dao, userIds, joinPoint}), ajc$tjp_23);
    }

    /**
     * Number of the site's drafts with extracts in each encryption state, keyed by the state's web
     * client name; every name has an entry.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, siteId);
        return (Map<String, Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure99(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<String, Integer> getExtractEncryptionStats_aroundBody96(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // The counting itself is done in ExtractEncryptionQueries on the FLOW_DRAFTS table, using
        // this DAO's entity manager.
        return ExtractEncryptionQueries.getExtractEncryptionStats(siteId, dao.m_entityManager, ExtractEncryptionQueries.Table.FLOW_DRAFTS);
    }

    static final Map<String, Integer> getExtractEncryptionStats_aroundBody98(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (Map<String, Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure97(new Object[] {dao, siteId, joinPoint}), ajc$tjp_24);
    }

    /**
     * Drafts in a pending state with ids above startId that are not among the excluded ids, by id,
     * at most limit.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> findSubsetOfFlowDraftsWithPendingEncryptionState(int limit, int startId, List<Integer> excludedIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] {limit, startId, excludedIds});
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure103(new Object[] {this, limit, startId, excludedIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowDraftEntity> findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody100(FlowDraftDaoJpa dao, int limit, int startId, List<Integer> excludedIds, JoinPoint joinPoint) {
        // The NOT IN clause is added only for a non-empty list, and the excluded parameter is
        // bound only in that case. JPA rejects binding a parameter that the query text does not
        // contain, so the two checks must stay in step.
        final boolean exclude = excludedIds != null && !excludedIds.isEmpty();
        // Pending means one of the integer values in PENDING_STATES. Example: limit 50, startId 0
        // and excluded [4] return up to 50 pending drafts with ids above 0, leaving out draft 4.
        // The next batch passes the last returned id as startId.
        final TypedQuery<FlowDraftEntity> query = dao.m_entityManager.createQuery(
                "SELECT d FROM FlowDraftEntity d WHERE d.extractEncryptionState IN (:pending) AND d.id > :startId"
                        + (exclude ? " AND d.id NOT IN (:excluded)" : "") + " ORDER BY d.id", FlowDraftEntity.class)
                .setParameter("pending", PENDING_STATES)
                .setParameter("startId", startId);
        if (exclude) {
            query.setParameter("excluded", excludedIds);
        }
        // limit caps the rows only after they are ordered by id, so each batch continues where the
        // previous one ended.
        return query.setMaxResults(limit).getResultList();
    }

    static final List<FlowDraftEntity> findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody102(FlowDraftDaoJpa dao, int limit, int startId, List<Integer> excludedIds, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure101(new Object[] {dao, limit, startId, excludedIds, joinPoint}), ajc$tjp_25);
    }

    /** Moves the draft out of its pending state to the given state; returns whether it was pending. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean unsetPendingEncryptionStateForFlowDraft(int draftId, ExtractEncryptionState state) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, draftId, state);
        // Conversions.booleanValue unboxes the aspect's result back to the primitive boolean.
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure107(new Object[] {this, draftId, state, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final boolean unsetPendingEncryptionStateForFlowDraft_aroundBody104(FlowDraftDaoJpa dao, int draftId, ExtractEncryptionState state, JoinPoint joinPoint) {
        // Flushes before the bulk UPDATE so pending changes are written first. A loaded entity for
        // this draft keeps its old state value in the context.
        dao.m_entityManager.flush();
        // Works like a compare-and-set: the WHERE clause matches only while the draft is still
        // pending. It returns false, and writes nothing, when the draft is missing or has already
        // left the pending states.
        return dao.m_entityManager.createQuery(
                "UPDATE FlowDraftEntity d SET d.extractEncryptionState = :state WHERE d.id = :id AND d.extractEncryptionState IN (:pending)")
                .setParameter("state", state.value())
                .setParameter("id", draftId)
                .setParameter("pending", PENDING_STATES)
                .executeUpdate() > 0;
    }

    static final boolean unsetPendingEncryptionStateForFlowDraft_aroundBody106(FlowDraftDaoJpa dao, int draftId, ExtractEncryptionState state, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure105(new Object[] {dao, draftId, state, joinPoint}), ajc$tjp_26));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public ExtractEncryptionState getExtractEncryptionState(int draftId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, draftId);
        return (ExtractEncryptionState) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure111(new Object[] {this, draftId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody108(FlowDraftDaoJpa dao, int draftId, JoinPoint joinPoint) {
        // getResultList rather than getSingleResult, so a missing draft gives an empty list and a
        // null result instead of a NoResultException.
        final List<Integer> states = dao.m_entityManager.createQuery(
                "SELECT d.extractEncryptionState FROM FlowDraftEntity d WHERE d.id = :id", Integer.class)
                .setParameter("id", draftId)
                .getResultList();
        // The stored integer is mapped back to the enum by fromValue.
        return states.isEmpty() ? null : ExtractEncryptionState.fromValue(states.get(0));
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody110(FlowDraftDaoJpa dao, int draftId, JoinPoint joinPoint) {
        return (ExtractEncryptionState) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure109(new Object[] {dao, draftId, joinPoint}), ajc$tjp_27);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getUnparentedFlowDraftCount() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure115(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getUnparentedFlowDraftCount_aroundBody112(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        // Unparented drafts on all sites. The Number returned by queryForCount is narrowed to int.
        return dao.queryForCount("SELECT COUNT(d) FROM FlowDraftEntity d WHERE d.flowId IS NULL").intValue();
    }

    static final int getUnparentedFlowDraftCount_aroundBody114(FlowDraftDaoJpa dao, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure113(new Object[] {dao, joinPoint}), ajc$tjp_28));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getUnparentedFlowDraftCountBySite(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, siteId);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure119(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getUnparentedFlowDraftCountBySite_aroundBody116(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Site-scoped version of the unparented count, with siteId filling ?1.
        return dao.queryForCount("SELECT COUNT(d) FROM FlowDraftEntity d WHERE d.flowId IS NULL AND d.siteId = ?1", siteId).intValue();
    }

    static final int getUnparentedFlowDraftCountBySite_aroundBody118(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure117(new Object[] {dao, siteId, joinPoint}), ajc$tjp_29));
    }

    /** The site's unparented drafts above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> getUnparentedFlowDraftsPaged(int siteId, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, new Object[] {siteId, startId, maxItems});
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure123(new Object[] {this, siteId, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowDraftEntity> getUnparentedFlowDraftsPaged_aroundBody120(FlowDraftDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        // Keyset page of whole entities. maxItems is the row cap handed to queryForNResults, while
        // siteId and startId fill ?1 and ?2.
        return dao.queryForNResults(
                "SELECT d FROM FlowDraftEntity d WHERE d.flowId IS NULL AND d.siteId = ?1 AND d.id > ?2 ORDER BY d.id", maxItems, siteId, startId);
    }

    static final List<FlowDraftEntity> getUnparentedFlowDraftsPaged_aroundBody122(FlowDraftDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure121(new Object[] {dao, siteId, startId, maxItems, joinPoint}), ajc$tjp_30);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getExistingUnparentedFlowDraftIds(List<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, ids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure127(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getExistingUnparentedFlowDraftIds_aroundBody124(FlowDraftDaoJpa dao, List<Integer> ids, JoinPoint joinPoint) {
        // Keeps only the given ids that still exist and are unparented, in ascending order; an
        // input id that repeats comes back once. Example: [5, 8, 8, 11], where draft 8 has a flow
        // and 11 is gone, gives [5].
        return inQuery(dao, "SELECT d.id FROM FlowDraftEntity d WHERE d.flowId IS NULL AND d.id IN (:ids) ORDER BY d.id", Integer.class, ids);
    }

    static final List<Integer> getExistingUnparentedFlowDraftIds_aroundBody126(FlowDraftDaoJpa dao, List<Integer> ids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure125(new Object[] {dao, ids, joinPoint}), ajc$tjp_31);
    }

    /** Moves the site's drafts in a pending state to the given state; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, siteId, state);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure131(new Object[] {this, siteId, state, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> unsetPendingExtractEncryptionStateOnSite_aroundBody128(FlowDraftDaoJpa dao, int siteId, ExtractEncryptionState state, JoinPoint joinPoint) {
        // Moves drafts in any of the three pending states to the given state. PENDING_STATES holds
        // no Unencrypted value, so drafts with a NULL state are left alone.
        return moveStates(dao, siteId, PENDING_STATES, state);
    }

    static final List<Integer> unsetPendingExtractEncryptionStateOnSite_aroundBody130(FlowDraftDaoJpa dao, int siteId, ExtractEncryptionState state, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure129(new Object[] {dao, siteId, state, joinPoint}), ajc$tjp_32);
    }

    /** Moves the site's drafts whose extracts are encrypted to PendingDecryption; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure135(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingExtractEncryptionStateForDisabledEncryption_aroundBody132(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Encrypted extracts become PendingDecryption.
        return moveStates(dao, siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingDecryption);
    }

    static final List<Integer> setPendingExtractEncryptionStateForDisabledEncryption_aroundBody134(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure133(new Object[] {dao, siteId, joinPoint}), ajc$tjp_33);
    }

    /** Moves the site's drafts with unencrypted extracts to PendingEncryption; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure139(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody136(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Unencrypted sources also take in drafts whose state is NULL, through the rule in
        // moveStates, and all of them become PendingEncryption.
        return moveStates(dao, siteId, Arrays.asList(ExtractEncryptionState.Unencrypted.value()), ExtractEncryptionState.PendingEncryption);
    }

    static final List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody138(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure137(new Object[] {dao, siteId, joinPoint}), ajc$tjp_34);
    }

    /** Moves the site's drafts whose extracts are encrypted to PendingRekey; returns their ids. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, siteId);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure143(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody140(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Encrypted extracts become PendingRekey.
        return moveStates(dao, siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingRekey);
    }

    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody142(FlowDraftDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure141(new Object[] {dao, siteId, joinPoint}), ajc$tjp_35);
    }

    /**
     * Selects the matching ids first and then updates by those ids, so the returned list names
     * exactly the rows that were moved. Only drafts on siteId with dataEngineExtracts = true are
     * considered. It runs inside the caller's transaction.
     */
    private static List<Integer> moveStates(FlowDraftDaoJpa dao, int siteId, List<Integer> fromStates, ExtractEncryptionState toState) {
        // A NULL state counts as Unencrypted, so when Unencrypted is among the source states the
        // query also matches NULL.
        final boolean unencryptedIncluded = fromStates.contains(ExtractEncryptionState.Unencrypted.value());
        // The parentheses keep the OR inside the site and extract filters; without them a
        // NULL-state draft of any site would match. Example: fromStates [Unencrypted] gives (state
        // IN (:fromStates) OR state IS NULL).
        final List<Integer> ids = dao.m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE d.dataEngineExtracts = true AND d.siteId = :siteId"
                        + " AND (d.extractEncryptionState IN (:fromStates)" + (unencryptedIncluded ? " OR d.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("fromStates", fromStates)
                .getResultList();
        // With no matching drafts the flush and update are skipped and the empty list is returned,
        // so no UPDATE ever gets an empty IN list.
        if (!ids.isEmpty()) {
            // Flushes before the bulk UPDATE, which bypasses the persistence context. Loaded
            // entities keep their old state value.
            dao.m_entityManager.flush();
            dao.m_entityManager.createQuery("UPDATE FlowDraftEntity d SET d.extractEncryptionState = :toState WHERE d.id IN (:ids)")
                    .setParameter("toState", toState.value())
                    .setParameter("ids", ids)
                    .executeUpdate();
        }
        return ids;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowDraftEntity> findFlowDraftsByExtractEncryptionState(int siteId, ExtractEncryptionState state) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, siteId, state);
        return (List<FlowDraftEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure147(new Object[] {this, siteId, state, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowDraftEntity> findFlowDraftsByExtractEncryptionState_aroundBody144(FlowDraftDaoJpa dao, int siteId, ExtractEncryptionState state, JoinPoint joinPoint) {
        // Same NULL-as-Unencrypted rule as moveStates, applied when the requested state is
        // Unencrypted. Only drafts with dataEngineExtracts = true are returned.
        final boolean unencrypted = state == ExtractEncryptionState.Unencrypted;
        return dao.m_entityManager.createQuery(
                "SELECT d FROM FlowDraftEntity d WHERE d.dataEngineExtracts = true AND d.siteId = :siteId"
                        + " AND (d.extractEncryptionState = :state" + (unencrypted ? " OR d.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY d.id", FlowDraftEntity.class)
                .setParameter("siteId", siteId)
                .setParameter("state", state.value())
                .getResultList();
    }

    static final List<FlowDraftEntity> findFlowDraftsByExtractEncryptionState_aroundBody146(FlowDraftDaoJpa dao, int siteId, ExtractEncryptionState state, JoinPoint joinPoint) {
        return (List<FlowDraftEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure145(new Object[] {dao, siteId, state, joinPoint}), ajc$tjp_36);
    }

    /** Bytes of draft documents and packaged files stored per site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, siteIds);
        // The map comes back from the aspect as an Object and is cast to the declared type.
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure151(new Object[] {this, siteIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<Integer, Long> getStorageUsed_aroundBody148(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        // Returns an empty map for null or empty siteIds. A site with no drafts gets no entry at
        // all, because GROUP BY returns no row for it, so callers must read a missing key as zero.
        final Map<Integer, Long> storage = new HashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            return storage;
        }
        // Adds both sizes for each draft and sums them per site. Example: site 3 with drafts of
        // 100 + 50 and 20 + 30 bytes maps to 200.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT d.siteId, SUM(d.documentFileSize + d.packagedFilesSize) FROM FlowDraftEntity d WHERE d.siteId IN (:siteIds)"
                        + " GROUP BY d.siteId", Object[].class)
                .setParameter("siteIds", siteIds)
                .getResultList();
        for (Object[] row : rows) {
            // A null sum maps to 0. The sum is read through Number because its boxed type is not
            // fixed here, then stored as a long.
            storage.put((Integer) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue());
        }
        return storage;
    }

    static final Map<Integer, Long> getStorageUsed_aroundBody150(FlowDraftDaoJpa dao, Set<Integer> siteIds, JoinPoint joinPoint) {
        return (Map<Integer, Long>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure149(new Object[] {dao, siteIds, joinPoint}), ajc$tjp_37);
    }

    /** Rows of draft id, owner id, project id, project owner id, project locked. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, contentIds);
        // Same wrapper pattern, keyed by ajc$tjp_38, the last static part.
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftDaoJpa$AjcClosure155(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Object[]> fetchStructureInfo_aroundBody152(FlowDraftDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // Null or empty ids give an empty list without a query.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native SQL on the flow_drafts and projects tables rather than JPQL. The LEFT JOIN keeps
        // drafts whose project row is absent, with nulls in the two project columns. Callers index
        // the rows by this column order.
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT d.id, d.owner_id, d.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM flow_drafts d LEFT JOIN projects p ON p.id = d.project_id WHERE d.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    static final List<Object[]> fetchStructureInfo_aroundBody154(FlowDraftDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowDraftDaoJpa$AjcClosure153(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_38);
    }

    @Override
    public List<FlowDraftEntity> findByLuids(List<UUID> luids) {
        // Unlike the methods above, this one is not wrapped by the transaction or logging aspects
        // and has no site filter. Null or empty luids return an empty list without a query.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery("SELECT d FROM FlowDraftEntity d WHERE d.luidUUID IN (:luids) ORDER BY d.id", FlowDraftEntity.class)
                .setParameter("luids", luids)
                .getResultList();
    }

    /** The drafts in the projects above startId, by id, at most maxItems. */
    @Override
    public List<FlowDraftEntity> findByProjectIdsPaged(Collection<Integer> projectIds, int startId, int maxItems) {
        // Takes every draft in the projects, parented or not, unlike
        // findUnparentedDraftIdsByProjectIds. It is keyset paged by id and runs without the
        // aspects.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d FROM FlowDraftEntity d WHERE d.projectId IN (:ids) AND d.id > :startId ORDER BY d.id", FlowDraftEntity.class)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public FlowDraftEntity findByLuid(int siteId, String luid) {
        // Delegates to findBySiteIdAndLuid. Because that method sets up both aspects in its own
        // body, this call still runs inside them and keeps the null-on-bad-luid behaviour.
        return findBySiteIdAndLuid(siteId, luid);
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        // Ids of the site's drafts that have these luids. Luids with no draft are left out, so the
        // list can be shorter than the input.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.FlowDraft;
    }

    @Override
    public Class<FlowDraftEntity> getEntityClass() {
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        return ContentType.FLOW_DRAFT;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // All drafts of the site, virtual and unparented included, keyset paged: ids above
        // startId, ascending, at most count. No empty check is needed because no IN list is bound.
        return m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE d.siteId = :siteId AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Keeps the given ids whose draft name equals name. Null or empty ids return an empty list
        // without a query.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM FlowDraftEntity d WHERE d.name = :name AND d.id IN (:ids) ORDER BY d.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Builds the static part of each advised method once. Each makeMethodSig call gives the
     * method's name, declaring type, colon-separated parameter types and names, and return type.
     * Renaming a method or changing its parameters therefore needs the matching line here changed
     * too, or the aspects see a wrong signature.
     */
    private static void ajc$preClinit() {
        // The Factory is tied to this class and its source file name, which the static parts it
        // makes carry.
        Factory factory = new Factory("FlowDraftDaoJpa.java", FlowDraftDaoJpa.class);
        // "method-execution" marks each static part as the execution of the named method.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "id", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllCount", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "long"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByLuids", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:java.util.Set", "siteId:luids", "", "int"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:java.util.Set", "siteId:draftIds", "", "int"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDocumentDataId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.lang.String", "documentDataId", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByPackagedFilesDataId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.lang.String", "packagedFilesDataId", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndLuid", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdUserIdAndFlowId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int:int", "siteId:userId:flowId", "", "com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndFlowId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int", "siteId:flowId", "", "java.util.List"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonVirtualDraftsBySiteIdAndFlowId", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int", "siteId:flowId", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDocumentDataIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "java.util.List"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDocumentDataIdsWithSiteInfo", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "java.util.List"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDocumentDataIdsForSites", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Set", "siteIds", "", "java.util.List"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllPackagedFilesDataIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "java.util.List"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllPackagedFilesDataIdsWithSiteInfo", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPackagedFilesDataIdsForSites", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Set", "siteIds", "", "java.util.List"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findUnparentedDraftIdsByProjectIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Collection:int:int", "projectIds:startId:maxItems", "", "java.util.List"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findUnparentedDraftIdsOwnedByUserIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Collection:int:int", "ownerIds:startId:maxItems", "", "java.util.List"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountForProjects", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Collection", "projectIds", "", "int"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "reapFlowDrafts", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Date:java.util.Date", "draftUpdatedBefore:virtualDraftUpdatedBefore", "", "int"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFlowDraftsWithOldSessionIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Date", "updatedBefore", "", "java.util.List"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonVirtualIdsOwnedByUserIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Collection", "userIds", "", "java.util.List"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "siteId", "", "java.util.Map"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfFlowDraftsWithPendingEncryptionState", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int:java.util.List", "limit:startId:excludedIds", "", "java.util.List"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingEncryptionStateForFlowDraft", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "draftId:state", "", "boolean"), 126);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "draftId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 127);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnparentedFlowDraftCount", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "", "", "", "int"), 128);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnparentedFlowDraftCountBySite", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "siteId", "", "int"), 129);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnparentedFlowDraftsPaged", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:int:int", "siteId:startId:maxItems", "", "java.util.List"), 130);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingUnparentedFlowDraftIds", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.List", "ids", "", "java.util.List"), 131);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:state", "", "java.util.List"), 132);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "siteId", "", "java.util.List"), 133);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "siteId", "", "java.util.List"), 134);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int", "siteId", "", "java.util.List"), 135);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFlowDraftsByExtractEncryptionState", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:state", "", "java.util.List"), 136);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStorageUsed", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Set", "siteIds", "", "java.util.Map"), 137);
        // ajc$tjp_38 is the last static part. The methods after fetchStructureInfo have none,
        // since they are not advised.
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.flows.drafts.jpa.FlowDraftDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 138);
    }
}
