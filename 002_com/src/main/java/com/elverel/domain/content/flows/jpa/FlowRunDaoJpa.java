/*
 * Reads, filters and deletes FlowRun rows through the inherited entity manager and the base helper
 * queryForTop1Result. Public methods follow the same layering as the step-run DAO: a JoinPoint and
 * a closure go to TransactionLoggerAspect, a static aroundBody method gives another closure to
 * AnnotationTransactionAspect's around advice, and a further static aroundBody method holds the
 * query. getLatestRunForTasks(Set) holds no query of its own. Its body reaches the two-argument
 * overload with completedOnly false through a method-call join point, so that overload's own
 * public wrapping applies too. Deleting outdated runs must come after deleting their step runs,
 * which are found through the runs' completion times.
 */
package com.elverel.domain.content.flows.jpa;

import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.flows.dao.IFlowRunDao;
import com.elverel.domain.content.flows.entity.FinishCode;
import com.elverel.domain.content.flows.entity.FlowRun;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for flow runs. "Latest" means the run with the highest id; "completed" a run with a
 * completion time.
 */
@Repository
public class FlowRunDaoJpa extends BaseDaoJpa<FlowRun> implements IFlowRunDao {
    /**
     * Static parts for the eleven public methods in declaration order, assigned only in
     * ajc$preClinit.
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

    static {
        // Static initializers run in textual order, so this block fills the method static parts
        // before the next block adds the call static part.
        ajc$preClinit();
    }


    /** Join point of the call from getLatestRunForTasks(Set) to getLatestRunForTasks(Set, boolean). */
    private static final JoinPoint.StaticPart ajc$tjp_latestRunForTasksCall;

    static {
        // A second factory builds the one static part that describes a call instead of an
        // execution.
        Factory factory = new Factory("FlowRunDaoJpa.java", FlowRunDaoJpa.class);
        // Uses the "method-call" kind and the signature of the two-argument overload, matching the
        // call made inside getLatestRunForTasks(Set).
        ajc$tjp_latestRunForTasksCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLatestRunForTasks",
                "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Set:boolean", "taskIds:completedOnly", "",
                "java.util.List"), 90);
    }

    protected FlowRunDaoJpa() {
        super(FlowRun.class);
    }

    /**
     * Read-only, joins any open transaction, and does not roll it back when the read fails.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowRun findByLuid(String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, luid);
        return (FlowRun) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure3(new Object[] {this, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A malformed string makes UUID.fromString throw IllegalArgumentException, and null gives
     * NullPointerException. Both return null, the same result as an unknown id, so callers cannot
     * tell the two apart. For example, "abc" yields null without a query.
     */
    static final FlowRun findByLuid_aroundBody0(FlowRunDaoJpa dao, String luid, JoinPoint joinPoint) {
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // The parsed UUID is bound as positional parameter 1 and compared with the entity's
        // luidUUID field.
        return dao.queryForTop1Result("SELECT r FROM FlowRun r WHERE r.luidUUID = ?1", luidUuid);
    }

    static final FlowRun findByLuid_aroundBody2(FlowRunDaoJpa dao, String luid, JoinPoint joinPoint) {
        return (FlowRun) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure1(new Object[] {dao, luid, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRun> getLatestRunForFlows(Set<Integer> flowIds, boolean completedOnly) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, flowIds, completedOnly);
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure7(new Object[] {this, flowIds, completedOnly, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty set returns an empty list without a query.
     */
    static final List<FlowRun> getLatestRunForFlows_aroundBody4(FlowRunDaoJpa dao, Set<Integer> flowIds, boolean completedOnly, JoinPoint joinPoint) {
        if (flowIds == null || flowIds.isEmpty()) {
            return new ArrayList<>();
        }
        final String completed = completedOnly ? " AND r2.completedAt IS NOT NULL" : "";
        // Keeps a run only if its id is the highest among runs of the same flow, optionally
        // counting only completed runs. For example, if flow 5 has run 20 completed and run 21
        // running, false returns 21 and true returns 20. A flow with no completed runs returns
        // nothing when true.
        return dao.m_entityManager.createQuery(
                "SELECT r FROM FlowRun r WHERE r.flowId IN (:flowIds) AND r.id ="
                        + " (SELECT MAX(r2.id) FROM FlowRun r2 WHERE r2.flowId = r.flowId" + completed + ") ORDER BY r.id",
                FlowRun.class)
                .setParameter("flowIds", flowIds)
                .getResultList();
    }

    static final List<FlowRun> getLatestRunForFlows_aroundBody6(FlowRunDaoJpa dao, Set<Integer> flowIds, boolean completedOnly, JoinPoint joinPoint) {
        return (List<FlowRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure5(new Object[] {dao, flowIds, completedOnly, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRun> getLatestRunForTasks(Set<Integer> taskIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, taskIds);
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure13(new Object[] {this, taskIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds a call join point with false boxed by Conversions.booleanObject. The closure carries
     * the DAO twice, as caller and as target, followed by taskIds, false and that join point.
     */
    static final List<FlowRun> getLatestRunForTasks_aroundBody10(FlowRunDaoJpa dao, Set<Integer> taskIds, JoinPoint joinPoint) {
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_latestRunForTasksCall, dao, dao, taskIds, Conversions.booleanObject(false));
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new FlowRunDaoJpa$AjcClosure9(new Object[] {dao, dao, taskIds, false, callJoinPoint}).linkClosureAndJoinPoint(4112));
    }

    static final List<FlowRun> getLatestRunForTasks_aroundBody12(FlowRunDaoJpa dao, Set<Integer> taskIds, JoinPoint joinPoint) {
        return (List<FlowRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure11(new Object[] {dao, taskIds, joinPoint}), ajc$tjp_2);
    }

    /** The call from getLatestRunForTasks(Set), run by its closure. */
    static final List<FlowRun> getLatestRunForTasks_aroundBody8(FlowRunDaoJpa ajc$this, FlowRunDaoJpa target, Set<Integer> taskIds,
                                                              boolean completedOnly, JoinPoint joinPoint) {
        // Calls the public two-argument overload on the target, so its transaction and logging
        // wrapping run as well. REQUIRED makes it join the transaction already opened by the
        // one-argument method.
        return target.getLatestRunForTasks(taskIds, completedOnly);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRun> getLatestRunForTasks(Set<Integer> taskIds, boolean completedOnly) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, taskIds, completedOnly);
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure17(new Object[] {this, taskIds, completedOnly, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty set returns an empty list without a query.
     */
    static final List<FlowRun> getLatestRunForTasks_aroundBody14(FlowRunDaoJpa dao, Set<Integer> taskIds, boolean completedOnly, JoinPoint joinPoint) {
        if (taskIds == null || taskIds.isEmpty()) {
            return new ArrayList<>();
        }
        final String completed = completedOnly ? " AND r2.completedAt IS NOT NULL" : "";
        // Same latest-by-highest-id rule as getLatestRunForFlows, correlated on taskId instead of
        // flowId. For example, if task 3 has runs 40 and 42, with only 40 completed, false gives
        // 42 and true gives 40.
        return dao.m_entityManager.createQuery(
                "SELECT r FROM FlowRun r WHERE r.taskId IN (:taskIds) AND r.id ="
                        + " (SELECT MAX(r2.id) FROM FlowRun r2 WHERE r2.taskId = r.taskId" + completed + ") ORDER BY r.id",
                FlowRun.class)
                .setParameter("taskIds", taskIds)
                .getResultList();
    }

    static final List<FlowRun> getLatestRunForTasks_aroundBody16(FlowRunDaoJpa dao, Set<Integer> taskIds, boolean completedOnly, JoinPoint joinPoint) {
        return (List<FlowRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure15(new Object[] {dao, taskIds, completedOnly, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRun> getFlowRuns(FilterParams filter, List<SortOrderClause> sorts, PagingParams paging) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {filter, sorts, paging});
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure21(new Object[] {this, filter, sorts, paging, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Composes SELECT run FROM FlowRun run with filter, sorts and paging, mapping API field names
     * through FlowRunFieldMapper.
     */
    static final List<FlowRun> getFlowRuns_aroundBody18(FlowRunDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        return new FilterSortPageQueryBuilder()
                .select("run")
                .fromEntity(FlowRun.class.getName(), "run")
                .withFieldMapper(new FlowRunFieldMapper())
                .withFiltering(filter)
                .withSorting(sorts)
                .withPaging(paging)
                .buildTypedQuery(FlowRun.class, dao.m_entityManager)
                .getResultList();
    }

    static final List<FlowRun> getFlowRuns_aroundBody20(FlowRunDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        return (List<FlowRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure19(new Object[] {dao, filter, sorts, paging, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRun> findByIds(Set<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, ids);
        return (List<FlowRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure25(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty set returns an empty list; otherwise rows come back sorted by ascending id.
     */
    static final List<FlowRun> findByIds_aroundBody22(FlowRunDaoJpa dao, Set<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery("SELECT r FROM FlowRun r WHERE r.id IN (:ids) ORDER BY r.id", FlowRun.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    static final List<FlowRun> findByIds_aroundBody24(FlowRunDaoJpa dao, Set<Integer> ids, JoinPoint joinPoint) {
        return (List<FlowRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure23(new Object[] {dao, ids, joinPoint}), ajc$tjp_5);
    }

    /**
     * rollbackFor = Exception rolls back on checked exceptions too.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByFlowId(int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, flowId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure29(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Flushes first because the bulk DELETE bypasses the persistence context; unflushed runs of
     * this flow would otherwise escape it.
     */
    static final void deleteByFlowId_aroundBody26(FlowRunDaoJpa dao, int flowId, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        dao.m_entityManager.createQuery("DELETE FROM FlowRun r WHERE r.flowId = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    static final void deleteByFlowId_aroundBody28(FlowRunDaoJpa dao, int flowId, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure27(new Object[] {dao, flowId, joinPoint}), ajc$tjp_6);
    }

    /** Deletes the runs completed before the given time. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOutdatedFlowRuns(Date before) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, before);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure33(new Object[] {this, before, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The flush writes pending changes so runs completed in this transaction are seen by the bulk
     * delete.
     */
    static final void deleteOutdatedFlowRuns_aroundBody30(FlowRunDaoJpa dao, Date before, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        // Runs with null completedAt are never removed. Completion must be strictly before the
        // cutoff: a run completed exactly at before stays.
        dao.m_entityManager.createQuery("DELETE FROM FlowRun r WHERE r.completedAt IS NOT NULL AND r.completedAt < :before")
                .setParameter("before", before)
                .executeUpdate();
    }

    static final void deleteOutdatedFlowRuns_aroundBody32(FlowRunDaoJpa dao, Date before, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure31(new Object[] {dao, before, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowRun findLastSuccessfulRunByTaskId(int taskId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, taskId);
        return (FlowRun) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure37(new Object[] {this, taskId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only completed runs whose finish code is Success count. The newest completion time wins,
     * with the higher id breaking ties. For example, two successful runs of the task both
     * completed at 10:00, ids 8 and 9, give run 9.
     */
    static final FlowRun findLastSuccessfulRunByTaskId_aroundBody34(FlowRunDaoJpa dao, int taskId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT r FROM FlowRun r WHERE r.taskId = ?1 AND r.completedAt IS NOT NULL AND r.finishCode = ?2 ORDER BY r.completedAt DESC, r.id DESC",
                taskId, FinishCode.Success);
    }

    static final FlowRun findLastSuccessfulRunByTaskId_aroundBody36(FlowRunDaoJpa dao, int taskId, JoinPoint joinPoint) {
        return (FlowRun) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure35(new Object[] {dao, taskId, joinPoint}), ajc$tjp_8);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllAttachmentSosIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure41(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns every non-null attachment SOS id with no ordering; duplicates are kept if several
     * runs share one.
     */
    static final List<String> getAllAttachmentSosIds_aroundBody38(FlowRunDaoJpa dao, JoinPoint joinPoint) {
        return dao.m_entityManager
                .createQuery("SELECT r.attachmentSosId FROM FlowRun r WHERE r.attachmentSosId IS NOT NULL", String.class)
                .getResultList();
    }

    static final List<String> getAllAttachmentSosIds_aroundBody40(FlowRunDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure39(new Object[] {dao, joinPoint}), ajc$tjp_9);
    }

    /** Rows of [attachment SOS id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllAttachmentSosIdsWithSiteInfo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunDaoJpa$AjcClosure45(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Typed as Object[], so each element is a two-element array in SELECT order. Rows with a null
     * attachment SOS id are excluded; a null site id is not.
     */
    static final List<Object[]> getAllAttachmentSosIdsWithSiteInfo_aroundBody42(FlowRunDaoJpa dao, JoinPoint joinPoint) {
        return dao.m_entityManager
                .createQuery("SELECT r.attachmentSosId, r.siteId FROM FlowRun r WHERE r.attachmentSosId IS NOT NULL", Object[].class)
                .getResultList();
    }

    static final List<Object[]> getAllAttachmentSosIdsWithSiteInfo_aroundBody44(FlowRunDaoJpa dao, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunDaoJpa$AjcClosure43(new Object[] {dao, joinPoint}), ajc$tjp_10);
    }

    /**
     * Maps API field names to JPQL paths under the "run" alias; unknown names map to null.
     */
    private static class FlowRunFieldMapper implements IFieldMapper {
        /**
         * Built once in the static block and shared; the immutable copy keeps lookups from
         * altering it.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("run.id", Integer.class));
            map.put("flowId", new FieldInfo("run.flowId", Integer.class));
            map.put("userId", new FieldInfo("run.userId", Integer.class));
            map.put("taskId", new FieldInfo("run.taskId", Integer.class));
            map.put("flowRunSpecId", new FieldInfo("run.flowRunSpec.id", Integer.class));
            map.put("siteId", new FieldInfo("run.siteId", Integer.class));
            map.put("startedAt", new FieldInfo("run.startedAt", Date.class));
            map.put("completedAt", new FieldInfo("run.completedAt", Date.class));
            map.put("progress", new FieldInfo("run.progress", Integer.class));
            // Filter values are integer strings parsed into a FinishCode. Non-numeric input throws
            // NumberFormatException from Integer.parseInt.
            map.put("finishCode", new FieldInfo("run.finishCode", FinishCode.class,
                    value -> FinishCode.fromIntValue(Integer.parseInt(value))));
            map.put("backgroundJobId", new FieldInfo("run.backgroundJobId", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            // Unknown API field names return null.
            return MAP.get(apiField);
        }
    }

    /**
     * Both getLatestRunForTasks entries share a name and are told apart only by their parameter
     * types and names; the call join point is built separately in the second static block.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowRunDaoJpa.java", FlowRunDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.lang.String", "luid", "", "com.elverel.domain.content.flows.entity.FlowRun"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLatestRunForFlows", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Set:boolean", "flowIds:completedOnly", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLatestRunForTasks", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Set", "taskIds", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLatestRunForTasks", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Set:boolean", "taskIds:completedOnly", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowRuns", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filter:sorts:paging", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Set", "ids", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlowId", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "int", "flowId", "", "void"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteOutdatedFlowRuns", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "java.util.Date", "before", "", "void"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findLastSuccessfulRunByTaskId", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "int", "taskId", "", "com.elverel.domain.content.flows.entity.FlowRun"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllAttachmentSosIds", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "", "", "", "java.util.List"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllAttachmentSosIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowRunDaoJpa", "", "", "", "java.util.List"), 110);
    }
}
