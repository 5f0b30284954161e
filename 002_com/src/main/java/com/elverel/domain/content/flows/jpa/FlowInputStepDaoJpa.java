/*
 * Finds, bulk-deletes and single-deletes the input-step rows of a flow, each inside a Spring
 * transaction. Each public method builds a join point from one of the static parts and passes a
 * closure to TransactionLoggerAspect's long-running-transaction tracker. The static `_aroundBody`
 * methods with higher numbers run the work inside AnnotationTransactionAspect's around advice. The
 * lower-numbered ones hold the JPA work itself. The static parts are shared by all instances and
 * must be filled by the static initializer before any call.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.entity.FlowInputStep;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the input steps of flows (one row per input step of a flow).
 */
@Repository
public class FlowInputStepDaoJpa extends BaseDaoJpa<FlowInputStep> implements IFlowInputStepDao {
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Runs when the class loads, so the static parts are set before any method builds a join
        // point; until then makeJP would get null.
        ajc$preClinit();
    }


    /**
     * Binds the inherited generic helpers to the FlowInputStep entity.
     */
    protected FlowInputStepDaoJpa() {
        super(FlowInputStep.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowInputStep> findByFlowId(int flowId) {
        // Records this instance as caller and target and flowId as the only argument, so both
        // aspects can see the call.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, flowId);
        // The tracker returns a plain Object, so the list is cast back here. noRollbackFor means a
        // failure in this read does not mark the transaction for rollback.
        return (List<FlowInputStep>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowInputStepDaoJpa$AjcClosure3(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<FlowInputStep> findByFlowId_aroundBody0(FlowInputStepDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // Binds flowId to the positional parameter ?1. Ordering by ascending id gives callers a
        // stable order; a flow with no input steps yields no rows.
        return dao.queryForMultipleResults("SELECT s FROM FlowInputStep s WHERE s.flowId = ?1 ORDER BY s.id", flowId);
    }

    static final List<FlowInputStep> findByFlowId_aroundBody2(FlowInputStepDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // Runs the query body under the transaction aspect's advice, which applies the read-only
        // REQUIRED settings of the method described by ajc$tjp_0.
        return (List<FlowInputStep>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowInputStepDaoJpa$AjcClosure1(new Object[] {dao, flowId, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByFlowId(int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, flowId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowInputStepDaoJpa$AjcClosure7(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void deleteByFlowId_aroundBody4(FlowInputStepDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // A JPQL bulk DELETE goes straight to the database, bypassing the persistence context.
        // Flushing first writes pending inserts or changes, so steps added to this flow in the
        // same transaction are deleted too.
        dao.m_entityManager.flush();
        // Entities of this flow already loaded stay in the persistence context after the delete.
        // The deleted-row count is discarded, so a flow with no steps is not an error.
        dao.m_entityManager.createQuery("DELETE FROM FlowInputStep s WHERE s.flowId = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    static final void deleteByFlowId_aroundBody6(FlowInputStepDaoJpa dao, int flowId, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowInputStepDaoJpa$AjcClosure5(new Object[] {dao, flowId, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, id);
        // Conversions.booleanValue unboxes the tracker's Object result back to the primitive
        // return value.
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowInputStepDaoJpa$AjcClosure11(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final boolean deleteById_aroundBody8(FlowInputStepDaoJpa dao, int id, JoinPoint joinPoint) {
        // find returns null when no row has this id.
        FlowInputStep step = dao.m_entityManager.find(FlowInputStep.class, id);
        if (step == null) {
            // A missing id is reported as false instead of an exception, so callers can tell
            // "nothing deleted" apart from a failure.
            return false;
        }
        // The row is removed at flush or commit. Because of rollbackFor = Exception, a later
        // exception in the same transaction undoes it.
        dao.m_entityManager.remove(step);
        return true;
    }

    static final boolean deleteById_aroundBody10(FlowInputStepDaoJpa dao, int id, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowInputStepDaoJpa$AjcClosure9(new Object[] {dao, id, joinPoint}), ajc$tjp_2));
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowInputStepDaoJpa.java", FlowInputStepDaoJpa.class);
        // Each static part names one public method with its parameter type, parameter name and
        // return type, in declaration order.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByFlowId", "com.elverel.domain.content.flows.jpa.FlowInputStepDaoJpa", "int", "flowId", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlowId", "com.elverel.domain.content.flows.jpa.FlowInputStepDaoJpa", "int", "flowId", "", "void"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.flows.jpa.FlowInputStepDaoJpa", "int", "id", "", "boolean"), 102);
    }
}
