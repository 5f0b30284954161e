/*
 * Reads and deletes FlowOutputStepRun rows through the entity manager m_entityManager inherited
 * from BaseDaoJpa. Each public method builds a JoinPoint from its static part and hands
 * TransactionLoggerAspect.trackLongRunningTransaction a closure holding this, the arguments and
 * that join point. A paired static aroundBody method gives AnnotationTransactionAspect's around
 * advice a second closure plus the same static part, and a third static aroundBody method holds
 * the query itself. Filtered reads go through FilterSortPageQueryBuilder with the nested field
 * mapper. The static initializer must fill the ajc$tjp_ fields before any public method runs,
 * since each of them reads one.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.flows.dao.IFlowOutputStepRunDao;
import com.elverel.domain.content.flows.entity.FinishCode;
import com.elverel.domain.content.flows.entity.FlowOutputStepRun;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the runs of flow output steps; each belongs to one flow run and one output step.
 */
@Repository
public class FlowOutputStepRunDaoJpa extends BaseDaoJpa<FlowOutputStepRun> implements IFlowOutputStepRunDao {
    /**
     * Static parts, one per public method in declaration order; only ajc$preClinit assigns them,
     * so they stay null until class initialization has run it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    static {
        // Runs at class initialization, so the join point metadata exists before any instance can
        // call a public method.
        ajc$preClinit();
    }


    protected FlowOutputStepRunDaoJpa() {
        super(FlowOutputStepRun.class);
    }

    /**
     * Read-only and REQUIRED, so the call joins a caller's transaction if one is open.
     * noRollbackFor = Exception means a failing read does not roll back that surrounding
     * transaction.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowOutputStepRun> getByFlowRunIds(Set<Integer> flowRunIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, flowRunIds);
        return (List<FlowOutputStepRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure3(new Object[] {this, flowRunIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty set returns a new empty list without touching the database, which also
     * avoids running an IN clause with no values.
     */
    static final List<FlowOutputStepRun> getByFlowRunIds_aroundBody0(FlowOutputStepRunDaoJpa dao, Set<Integer> flowRunIds, JoinPoint joinPoint) {
        if (flowRunIds == null || flowRunIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Results are sorted by the step run's own id, not grouped by flow run. For flowRunIds {7,
        // 3}, runs of both flow runs come back interleaved in ascending id order.
        return dao.m_entityManager.createQuery(
                "SELECT r FROM FlowOutputStepRun r WHERE r.flowRun.id IN (:flowRunIds) ORDER BY r.id", FlowOutputStepRun.class)
                .setParameter("flowRunIds", flowRunIds)
                .getResultList();
    }

    /**
     * Passes the DAO, a closure over the same arguments and ajc$tjp_0 to the transaction advice,
     * and casts whatever the advice returns back to the list type.
     */
    static final List<FlowOutputStepRun> getByFlowRunIds_aroundBody2(FlowOutputStepRunDaoJpa dao, Set<Integer> flowRunIds, JoinPoint joinPoint) {
        return (List<FlowOutputStepRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure1(new Object[] {dao, flowRunIds, joinPoint}), ajc$tjp_0);
    }

    /**
     * rollbackFor = Exception makes checked exceptions roll back as well, not only runtime ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByFlowId(int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, flowId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure7(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteByFlowId_aroundBody4(FlowOutputStepRunDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // A JPQL bulk DELETE bypasses the persistence context, so pending inserts and updates are
        // written first. Without the flush, an unflushed step run of this flow would escape the
        // delete or be written after it.
        dao.m_entityManager.flush();
        // Matches on the step run's own flowId column rather than going through its flow run.
        // Managed entities for the deleted rows stay in the persistence context.
        dao.m_entityManager.createQuery("DELETE FROM FlowOutputStepRun r WHERE r.flowId = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    static final void deleteByFlowId_aroundBody6(FlowOutputStepRunDaoJpa dao, int flowId, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure5(new Object[] {dao, flowId, joinPoint}), ajc$tjp_1);
    }

    /** Deletes the step runs whose flow run completed before the given time. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteOutdatedFlowOutputStepRuns(Date before) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, before);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure11(new Object[] {this, before, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The same flush as in deleteByFlowId keeps pending changes from missing the bulk delete.
     */
    static final void deleteOutdatedFlowOutputStepRuns_aroundBody8(FlowOutputStepRunDaoJpa dao, Date before, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        // Only flow runs with a completion time strictly earlier than before qualify; runs with a
        // null completedAt are never deleted. For example, with before set to midnight, a flow run
        // completed one minute earlier has its step runs removed, but one completed exactly at
        // midnight keeps them. The subquery reads FlowRun rows, so this must run before
        // FlowRunDaoJpa.deleteOutdatedFlowRuns removes those runs, otherwise it matches nothing.
        dao.m_entityManager.createQuery(
                "DELETE FROM FlowOutputStepRun r WHERE r.flowRun.id IN"
                        + " (SELECT fr.id FROM FlowRun fr WHERE fr.completedAt IS NOT NULL AND fr.completedAt < :before)")
                .setParameter("before", before)
                .executeUpdate();
    }

    static final void deleteOutdatedFlowOutputStepRuns_aroundBody10(FlowOutputStepRunDaoJpa dao, Date before, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure9(new Object[] {dao, before, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowOutputStepRun> getFlowOutputStepRuns(FilterParams filter, List<SortOrderClause> sorts, PagingParams paging) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {filter, sorts, paging});
        return (List<FlowOutputStepRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure15(new Object[] {this, filter, sorts, paging, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Composes SELECT run FROM FlowOutputStepRun run, translating the API field names in filter
     * and sorts through a new mapper. The mapper holds no state of its own beyond the shared
     * static map.
     */
    static final List<FlowOutputStepRun> getFlowOutputStepRuns_aroundBody12(FlowOutputStepRunDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        return new FilterSortPageQueryBuilder()
                .select("run")
                .fromEntity(FlowOutputStepRun.class.getName(), "run")
                .withFieldMapper(new FlowOutputStepRunFieldMapper())
                .withFiltering(filter)
                .withSorting(sorts)
                .withPaging(paging)
                .buildTypedQuery(FlowOutputStepRun.class, dao.m_entityManager)
                .getResultList();
    }

    static final List<FlowOutputStepRun> getFlowOutputStepRuns_aroundBody14(FlowOutputStepRunDaoJpa dao, FilterParams filter, List<SortOrderClause> sorts, PagingParams paging, JoinPoint joinPoint) {
        return (List<FlowOutputStepRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure13(new Object[] {dao, filter, sorts, paging, joinPoint}), ajc$tjp_3);
    }

    /** Number of the filtered runs per flow output step id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Long> getFlowOutputStepIdToRunCountMap(FilterParams filter) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, filter);
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure19(new Object[] {this, filter, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final Map<Integer, Long> getFlowOutputStepIdToRunCountMap_aroundBody16(FlowOutputStepRunDaoJpa dao, FilterParams filter, JoinPoint joinPoint) {
        // Each row holds two values, the output step id and the number of matching runs, grouped
        // per step after the filter is applied.
        @SuppressWarnings("unchecked")
        List<Object[]> rows = new FilterSortPageQueryBuilder()
                .select("run.flowOutputStep.id, COUNT(run.id)")
                .fromEntity(FlowOutputStepRun.class.getName(), "run")
                .withFieldMapper(new FlowOutputStepRunFieldMapper())
                .withFiltering(filter)
                .groupBy("run.flowOutputStep.id")
                .buildQuery(dao.m_entityManager)
                .getResultList();
        // LinkedHashMap keeps the row order the database returns; the query has no ORDER BY, so
        // that order is not fixed. Steps with no matching runs do not appear at all.
        Map<Integer, Long> counts = new LinkedHashMap<>();
        for (Object[] row : rows) {
            // The count is read through Number so any numeric type the provider returns converts
            // to long. For example, the row [12, 5] becomes the entry 12 -> 5L.
            counts.put((Integer) row[0], ((Number) row[1]).longValue());
        }
        return counts;
    }

    static final Map<Integer, Long> getFlowOutputStepIdToRunCountMap_aroundBody18(FlowOutputStepRunDaoJpa dao, FilterParams filter, JoinPoint joinPoint) {
        return (Map<Integer, Long>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure17(new Object[] {dao, filter, joinPoint}), ajc$tjp_4);
    }

    /**
     * The latest run (highest id) of each output step of the flows; with completedRunsOnly, the
     * latest completed run.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows(List<Integer> flowIds, boolean completedRunsOnly) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, flowIds, completedRunsOnly);
        return (List<FlowOutputStepRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure23(new Object[] {this, flowIds, completedRunsOnly, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty list returns an empty list without a query.
     */
    static final List<FlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows_aroundBody20(FlowOutputStepRunDaoJpa dao, List<Integer> flowIds, boolean completedRunsOnly, JoinPoint joinPoint) {
        if (flowIds == null || flowIds.isEmpty()) {
            return new ArrayList<>();
        }
        // With completedRunsOnly set, runs without a completion time are left out of the MAX, so a
        // running step's newest run is skipped.
        final String completed = completedRunsOnly ? " AND r2.completedAt IS NOT NULL" : "";
        // A correlated subquery keeps a run only if its id is the highest among runs of the same
        // output step. For example, if step 4 has run 10 completed and run 11 in progress, false
        // returns 11 and true returns 10. A step with no completed run yields a null MAX and
        // contributes no row when true.
        return dao.m_entityManager.createQuery(
                "SELECT r FROM FlowOutputStepRun r WHERE r.flowId IN (:flowIds) AND r.id ="
                        + " (SELECT MAX(r2.id) FROM FlowOutputStepRun r2 WHERE r2.flowOutputStep = r.flowOutputStep" + completed + ")"
                        + " ORDER BY r.id", FlowOutputStepRun.class)
                .setParameter("flowIds", flowIds)
                .getResultList();
    }

    static final List<FlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows_aroundBody22(FlowOutputStepRunDaoJpa dao, List<Integer> flowIds, boolean completedRunsOnly, JoinPoint joinPoint) {
        return (List<FlowOutputStepRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure21(new Object[] {dao, flowIds, completedRunsOnly, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowOutputStepRun> findByIds(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, ids);
        return (List<FlowOutputStepRun>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure27(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Duplicate ids in the collection are harmless; IN matches each row once. Empty or null input
     * returns an empty list.
     */
    static final List<FlowOutputStepRun> findByIds_aroundBody24(FlowOutputStepRunDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT r FROM FlowOutputStepRun r WHERE r.id IN (:ids) ORDER BY r.id", FlowOutputStepRun.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    static final List<FlowOutputStepRun> findByIds_aroundBody26(FlowOutputStepRunDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<FlowOutputStepRun>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure25(new Object[] {dao, ids, joinPoint}), ajc$tjp_6);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowOutputStepRun findById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, id);
        return (FlowOutputStepRun) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowOutputStepRunDaoJpa$AjcClosure31(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * EntityManager.find returns null when no row has this id.
     */
    static final FlowOutputStepRun findById_aroundBody28(FlowOutputStepRunDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(FlowOutputStepRun.class, id);
    }

    static final FlowOutputStepRun findById_aroundBody30(FlowOutputStepRunDaoJpa dao, int id, JoinPoint joinPoint) {
        return (FlowOutputStepRun) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowOutputStepRunDaoJpa$AjcClosure29(new Object[] {dao, id, joinPoint}), ajc$tjp_7);
    }

    /**
     * Maps API field names to JPQL paths under the "run" alias; unknown names map to null.
     */
    private static class FlowOutputStepRunFieldMapper implements IFieldMapper {
        /**
         * Built once in the static block and shared by every mapper instance; copied into an
         * immutable map so lookups cannot change it.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("run.id", Integer.class));
            map.put("flowId", new FieldInfo("run.flowId", Integer.class));
            map.put("flowRunId", new FieldInfo("run.flowRun.id", Integer.class));
            map.put("flowOutputStepId", new FieldInfo("run.flowOutputStep.id", Integer.class));
            map.put("siteId", new FieldInfo("run.siteId", Integer.class));
            map.put("startedAt", new FieldInfo("run.startedAt", Date.class));
            map.put("completedAt", new FieldInfo("run.completedAt", Date.class));
            map.put("progress", new FieldInfo("run.progress", Integer.class));
            // Filter values arrive as strings holding an integer code, parsed and then turned into
            // a FinishCode. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            map.put("finishCode", new FieldInfo("run.finishCode", FinishCode.class,
                    value -> FinishCode.fromIntValue(Integer.parseInt(value))));
            map.put("rowsProduced", new FieldInfo("run.rowsProduced", Long.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            // Names not in the map yield null; what the query builder then does with that is its
            // own concern.
            return MAP.get(apiField);
        }
    }

    /**
     * Creates one static part per public method; each signature names the method, declaring type,
     * parameter types, parameter names and return type. Parameter lists with several entries are
     * joined with colons.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowOutputStepRunDaoJpa.java", FlowOutputStepRunDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByFlowRunIds", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "java.util.Set", "flowRunIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlowId", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "int", "flowId", "", "void"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteOutdatedFlowOutputStepRuns", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "java.util.Date", "before", "", "void"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowOutputStepRuns", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filter:sorts:paging", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowOutputStepIdToRunCountMap", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "com.elverel.domain.FilterParams", "filter", "", "java.util.Map"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMostRecentFlowOutputStepRunsForFlows", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "java.util.List:boolean", "flowIds:completedRunsOnly", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.flows.jpa.FlowOutputStepRunDaoJpa", "int", "id", "", "com.elverel.domain.content.flows.entity.FlowOutputStepRun"), 107);
    }
}
