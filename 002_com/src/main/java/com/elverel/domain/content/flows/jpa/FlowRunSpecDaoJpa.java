/*
 * Reads and changes FlowRunSpec rows with JPQL on the inherited entity manager. Each row is tied
 * to a site, a Flow and a trigger type, and carries the run-all-outputs and incremental flags.
 * Every public method builds a JoinPoint from its static descriptor and hands
 * TransactionLoggerAspect a closure holding itself, its arguments and that join point. A matching
 * static body hands a second closure to Spring's AnnotationTransactionAspect, and a third static
 * body runs the query itself. Reads use read-only transactions, the delete and update roll back on
 * any Exception, and every list query orders by id so callers get a stable order.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.TriggerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for flow run specs: which outputs of a flow a run (scheduled or on demand) produces.
 */
@Repository
public class FlowRunSpecDaoJpa extends BaseDaoJpa<FlowRunSpec> implements IFlowRunSpecDao {
    /**
     * Static join point descriptors, one per public method in declaration order (0 to 8).
     * ajc$preClinit fills each one once, and each is passed both to Factory.makeJP and to the
     * transaction aspect; they stay null until the static initializer has run.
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

    static {
        // Runs during class initialization, so every descriptor is set before any instance method
        // builds a join point from it.
        ajc$preClinit();
    }


    /**
     * Hands FlowRunSpec.class to the BaseDaoJpa constructor as the entity type this DAO works on.
     */
    protected FlowRunSpecDaoJpa() {
        super(FlowRunSpec.class);
    }

    /**
     * Builds the join point from ajc$tjp_0 with this as both the executing object and the target
     * and the id collection as the only argument, then lets TransactionLoggerAspect run the
     * closure; the aspect returns Object, so the result is cast back to the list type.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRunSpec> findByIds(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, ids);
        return (List<FlowRunSpec>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure3(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body for findByIds. A null or empty collection returns a new, mutable, empty list
     * without touching the database, so no IN clause is ever built over nothing. Otherwise each
     * matching row comes back once in ascending id order. Ids with no row are simply absent and
     * duplicate ids still yield one row each, so the result can be shorter than the input.
     */
    static final List<FlowRunSpec> findByIds_aroundBody0(FlowRunSpecDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The whole collection is bound as one collection-valued parameter, and JPA expands it
        // into the IN list.
        return dao.m_entityManager.createQuery("SELECT s FROM FlowRunSpec s WHERE s.id IN (:ids) ORDER BY s.id", FlowRunSpec.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Hands a closure with the same dao, ids and join point, together with ajc$tjp_0, to
     * AnnotationTransactionAspect's around advice, which applies the read-only REQUIRED
     * transaction declared on findByIds; the Object it returns is cast back.
     */
    static final List<FlowRunSpec> findByIds_aroundBody2(FlowRunSpecDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<FlowRunSpec>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure1(new Object[] {dao, ids, joinPoint}), ajc$tjp_0);
    }

    /**
     * Same wrapping as findByIds, with ajc$tjp_1 and the int id boxed into the argument list.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowRunSpec findById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, id);
        return (FlowRunSpec) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure7(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * EntityManager.find looks up by primary key and returns null when no row has that id; an
     * instance already managed in the current persistence context is returned without a new query.
     * Unlike findByIdAndSiteId, there is no site check here.
     */
    static final FlowRunSpec findById_aroundBody4(FlowRunSpecDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(FlowRunSpec.class, id);
    }

    static final FlowRunSpec findById_aroundBody6(FlowRunSpecDaoJpa dao, int id, JoinPoint joinPoint) {
        return (FlowRunSpec) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure5(new Object[] {dao, id, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowRunSpec findByIdAndSiteId(int id, int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, id, siteId);
        return (FlowRunSpec) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure11(new Object[] {this, id, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The positional parameters ?1 and ?2 are bound in argument order, so id must come before
     * siteId. Because of the site condition, an existing id that belongs to another site produces
     * the same empty result as a missing id.
     */
    static final FlowRunSpec findByIdAndSiteId_aroundBody8(FlowRunSpecDaoJpa dao, int id, int siteId, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT s FROM FlowRunSpec s WHERE s.id = ?1 AND s.siteId = ?2", id, siteId);
    }

    static final FlowRunSpec findByIdAndSiteId_aroundBody10(FlowRunSpecDaoJpa dao, int id, int siteId, JoinPoint joinPoint) {
        return (FlowRunSpec) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure9(new Object[] {dao, id, siteId, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRunSpec> findBySiteIdAndFlow(int siteId, Flow flow) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, flow);
        return (List<FlowRunSpec>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure15(new Object[] {this, siteId, flow, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The flow is compared as an entity, which JPQL resolves by its primary key. Every spec of
     * that flow within the site is returned, ordered by id.
     */
    static final List<FlowRunSpec> findBySiteIdAndFlow_aroundBody12(FlowRunSpecDaoJpa dao, int siteId, Flow flow, JoinPoint joinPoint) {
        return dao.queryForMultipleResults("SELECT s FROM FlowRunSpec s WHERE s.siteId = ?1 AND s.flow = ?2 ORDER BY s.id", siteId, flow);
    }

    static final List<FlowRunSpec> findBySiteIdAndFlow_aroundBody14(FlowRunSpecDaoJpa dao, int siteId, Flow flow, JoinPoint joinPoint) {
        return (List<FlowRunSpec>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure13(new Object[] {dao, siteId, flow, joinPoint}), ajc$tjp_3);
    }

    /**
     * Run specs matching every given criterion; a null criterion (or empty id list) is not
     * filtered on.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRunSpec> getFlowRunSpecs(Integer siteId, Flow flow, List<Integer> flowRunSpecIds, TriggerType triggerType) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {siteId, flow, flowRunSpecIds, triggerType});
        return (List<FlowRunSpec>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure19(new Object[] {this, siteId, flow, flowRunSpecIds, triggerType, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds the JPQL text and its parameter map in step, one optional filter at a time, so every
     * name later bound appears in the text; binding a name the query lacks makes setParameter
     * throw IllegalArgumentException. Example: siteId 5 and a trigger type, with flow null and ids
     * empty, gives "... WHERE 1 = 1 AND s.siteId = :siteId AND s.triggerType = :triggerType ORDER
     * BY s.id" with two map entries. With all four criteria absent, every run spec of every site
     * is returned.
     */
    static final List<FlowRunSpec> getFlowRunSpecs_aroundBody16(FlowRunSpecDaoJpa dao, Integer siteId, Flow flow, List<Integer> flowRunSpecIds, TriggerType triggerType, JoinPoint joinPoint) {
        // The always-true 1 = 1 lets each optional filter below begin with AND, whichever filters
        // came before it.
        final StringBuilder jpql = new StringBuilder("SELECT s FROM FlowRunSpec s WHERE 1 = 1");
        final Map<String, Object> params = new HashMap<>();
        if (siteId != null) {
            jpql.append(" AND s.siteId = :siteId");
            params.put("siteId", siteId);
        }
        if (flow != null) {
            jpql.append(" AND s.flow = :flow");
            params.put("flow", flow);
        }
        // An empty id list is treated like null and adds no filter, so it widens the result. This
        // differs from findByIds, where an empty collection returns an empty list.
        if (flowRunSpecIds != null && !flowRunSpecIds.isEmpty()) {
            jpql.append(" AND s.id IN (:ids)");
            params.put("ids", flowRunSpecIds);
        }
        if (triggerType != null) {
            jpql.append(" AND s.triggerType = :triggerType");
            params.put("triggerType", triggerType);
        }
        // Appended after all filters so the ordering always ends the statement.
        jpql.append(" ORDER BY s.id");
        final TypedQuery<FlowRunSpec> query = dao.m_entityManager.createQuery(jpql.toString(), FlowRunSpec.class);
        // Binds each map entry by name; the HashMap's iteration order does not matter because
        // every parameter is named.
        params.forEach(query::setParameter);
        return query.getResultList();
    }

    /**
     * Same transactional hand-off as the other second bodies, carrying the four criteria and
     * ajc$tjp_4.
     */
    static final List<FlowRunSpec> getFlowRunSpecs_aroundBody18(FlowRunSpecDaoJpa dao, Integer siteId, Flow flow, List<Integer> flowRunSpecIds, TriggerType triggerType, JoinPoint joinPoint) {
        return (List<FlowRunSpec>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure17(new Object[] {dao, siteId, flow, flowRunSpecIds, triggerType, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRunSpec> getFlowRunSpecsForFlows(List<Flow> flows) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, flows);
        return (List<FlowRunSpec>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure23(new Object[] {this, flows, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty flow list returns a new empty list without querying. Otherwise the Flow
     * entities are bound as one IN parameter and compared by primary key, so a flow listed twice
     * still yields its specs only once.
     */
    static final List<FlowRunSpec> getFlowRunSpecsForFlows_aroundBody20(FlowRunSpecDaoJpa dao, List<Flow> flows, JoinPoint joinPoint) {
        if (flows == null || flows.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery("SELECT s FROM FlowRunSpec s WHERE s.flow IN (:flows) ORDER BY s.id", FlowRunSpec.class)
                .setParameter("flows", flows)
                .getResultList();
    }

    static final List<FlowRunSpec> getFlowRunSpecsForFlows_aroundBody22(FlowRunSpecDaoJpa dao, List<Flow> flows, JoinPoint joinPoint) {
        return (List<FlowRunSpec>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure21(new Object[] {dao, flows, joinPoint}), ajc$tjp_5);
    }

    /**
     * Run specs of the flow with exactly these values; a null run-all-outputs or incremental flag
     * matches a null column.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRunSpec> getByAllFields(int siteId, Flow flow, TriggerType triggerType, Boolean runAllOutputs, Boolean isIncremental) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {siteId, flow, triggerType, runAllOutputs, isIncremental});
        return (List<FlowRunSpec>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure27(new Object[] {this, siteId, flow, triggerType, runAllOutputs, isIncremental, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Site, flow and trigger type are always matched, but the two Boolean flags are handled
     * differently. A null runAllOutputs adds no condition, so rows with any value match it. A null
     * isIncremental adds IS NULL, because "= :isIncremental" bound to null would match no row
     * under SQL null comparison. Example: runAllOutputs TRUE with isIncremental null gives "...
     * AND s.runAllOutputs = :runAllOutputs AND s.isIncremental IS NULL ORDER BY s.id".
     */
    static final List<FlowRunSpec> getByAllFields_aroundBody24(FlowRunSpecDaoJpa dao, int siteId, Flow flow, TriggerType triggerType, Boolean runAllOutputs, Boolean isIncremental, JoinPoint joinPoint) {
        final StringBuilder jpql = new StringBuilder(
                "SELECT s FROM FlowRunSpec s WHERE s.siteId = :siteId AND s.flow = :flow AND s.triggerType = :triggerType");
        jpql.append(runAllOutputs == null ? "" : " AND s.runAllOutputs = :runAllOutputs");
        jpql.append(isIncremental == null ? " AND s.isIncremental IS NULL" : " AND s.isIncremental = :isIncremental");
        jpql.append(" ORDER BY s.id");
        final TypedQuery<FlowRunSpec> query = dao.m_entityManager.createQuery(jpql.toString(), FlowRunSpec.class)
                .setParameter("siteId", siteId)
                .setParameter("flow", flow)
                .setParameter("triggerType", triggerType);
        // Each flag is bound only when its clause was appended, which keeps the bound names equal
        // to the placeholders in the text.
        if (runAllOutputs != null) {
            query.setParameter("runAllOutputs", runAllOutputs);
        }
        if (isIncremental != null) {
            query.setParameter("isIncremental", isIncremental);
        }
        return query.getResultList();
    }

    static final List<FlowRunSpec> getByAllFields_aroundBody26(FlowRunSpecDaoJpa dao, int siteId, Flow flow, TriggerType triggerType, Boolean runAllOutputs, Boolean isIncremental, JoinPoint joinPoint) {
        return (List<FlowRunSpec>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure25(new Object[] {dao, siteId, flow, triggerType, runAllOutputs, isIncremental, joinPoint}), ajc$tjp_6);
    }

    /**
     * Write transaction. rollbackFor = Exception.class makes checked exceptions roll back too, not
     * only the runtime exceptions that Spring rolls back on by default.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByFlow(Flow flow) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, flow);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure31(new Object[] {this, flow, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Flushes pending changes before the bulk DELETE. A JPQL bulk statement runs straight against
     * the database and bypasses the persistence context, so unwritten changes to this flow's specs
     * could otherwise reach the database after the delete. FlowRunSpec instances already loaded
     * stay managed after their rows are gone, and the row count from executeUpdate is discarded.
     */
    static final void deleteByFlow_aroundBody28(FlowRunSpecDaoJpa dao, Flow flow, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        dao.m_entityManager.createQuery("DELETE FROM FlowRunSpec s WHERE s.flow = :flow")
                .setParameter("flow", flow)
                .executeUpdate();
    }

    static final void deleteByFlow_aroundBody30(FlowRunSpecDaoJpa dao, Flow flow, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure29(new Object[] {dao, flow, joinPoint}), ajc$tjp_7);
    }

    /** Sets the run-all-outputs and incremental flags of a run spec; returns the rows changed. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int updateById(int id, boolean runAllOutputs, Boolean isIncremental) {
        // The primitive runAllOutputs is boxed into the argument array, and Conversions.intValue
        // unboxes the aspect's Object result back to the int row count.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {id, runAllOutputs, isIncremental});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRunSpecDaoJpa$AjcClosure35(new Object[] {this, id, runAllOutputs, isIncremental, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Flushes first for the same reason as deleteByFlow. Both flags are always written: a null
     * isIncremental is bound as null and clears that column. The return value is the executeUpdate
     * count, which is 0 when no row has the id. Instances already loaded do not see the new
     * values.
     */
    static final int updateById_aroundBody32(FlowRunSpecDaoJpa dao, int id, boolean runAllOutputs, Boolean isIncremental, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery(
                "UPDATE FlowRunSpec s SET s.runAllOutputs = :runAllOutputs, s.isIncremental = :isIncremental WHERE s.id = :id")
                .setParameter("runAllOutputs", runAllOutputs)
                .setParameter("isIncremental", isIncremental)
                .setParameter("id", id)
                .executeUpdate();
    }

    /**
     * Transactional hand-off for updateById with ajc$tjp_8, unboxing the advice's Object result to
     * int.
     */
    static final int updateById_aroundBody34(FlowRunSpecDaoJpa dao, int id, boolean runAllOutputs, Boolean isIncremental, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRunSpecDaoJpa$AjcClosure33(new Object[] {dao, id, runAllOutputs, isIncremental, joinPoint}), ajc$tjp_8));
    }

    /**
     * Fills each descriptor with the method-execution kind, the method name, the declaring type,
     * the parameter types and the parameter names (each joined by colons) and the return type; the
     * trailing number is different for each entry.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowRunSpecDaoJpa.java", FlowRunSpecDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "int", "id", "", "com.elverel.domain.content.flows.entity.FlowRunSpec"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdAndSiteId", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "int:int", "id:siteId", "", "com.elverel.domain.content.flows.entity.FlowRunSpec"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndFlow", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "int:com.elverel.domain.content.flows.entity.Flow", "siteId:flow", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowRunSpecs", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "java.lang.Integer:com.elverel.domain.content.flows.entity.Flow:java.util.List:com.elverel.domain.content.flows.entity.TriggerType", "siteId:flow:flowRunSpecIds:triggerType", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowRunSpecsForFlows", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "java.util.List", "flows", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByAllFields", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "int:com.elverel.domain.content.flows.entity.Flow:com.elverel.domain.content.flows.entity.TriggerType:java.lang.Boolean:java.lang.Boolean", "siteId:flow:triggerType:runAllOutputs:isIncremental", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlow", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "com.elverel.domain.content.flows.entity.Flow", "flow", "", "void"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateById", "com.elverel.domain.content.flows.jpa.FlowRunSpecDaoJpa", "int:boolean:java.lang.Boolean", "id:runAllOutputs:isIncremental", "", "int"), 108);
    }
}
