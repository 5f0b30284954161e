/*
 * Reads generated-model rows of flows: the latest model of one flow, and the data ids of every
 * model across all flows. Each public method builds a join point from a static part and passes a
 * closure to TransactionLoggerAspect's tracker. The static `_aroundBody` methods with higher
 * numbers apply AnnotationTransactionAspect's read-only transaction around the lower-numbered
 * ones, which run the JPQL. The static initializer fills the three static parts before any call
 * can use them.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowModelDao;
import com.elverel.domain.content.flows.entity.FlowModel;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the generated models of flows; the model files live in SOS under their data id.
 */
@Repository
public class FlowModelDaoJpa extends BaseDaoJpa<FlowModel> implements IFlowModelDao {
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Must run at class load; makeJP in every public method reads the static parts it sets.
        ajc$preClinit();
    }


    /**
     * Binds the inherited helpers such as queryForTop1Result to the FlowModel entity.
     */
    protected FlowModelDaoJpa() {
        super(FlowModel.class);
    }

    /**
     * Read-only transaction; noRollbackFor keeps a failed lookup from marking an outer REQUIRED
     * transaction for rollback.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowModel getByFlowId(int flowId) {
        // Records this instance and flowId so the aspects see the call's target and argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, flowId);
        return (FlowModel) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowModelDaoJpa$AjcClosure3(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowModel getByFlowId_aroundBody0(FlowModelDaoJpa dao, int flowId, JoinPoint joinPoint) {
        // The newest model wins if more than one was stored.
        return dao.queryForTop1Result("SELECT m FROM FlowModel m WHERE m.flowId = ?1 ORDER BY m.id DESC", flowId);
    }

    /**
     * Runs the query body under Spring's transactional advice for the method described by
     * ajc$tjp_0, then casts the Object result back to FlowModel.
     */
    static final FlowModel getByFlowId_aroundBody2(FlowModelDaoJpa dao, int flowId, JoinPoint joinPoint) {
        return (FlowModel) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowModelDaoJpa$AjcClosure1(new Object[] {dao, flowId, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDataIds() {
        // No argument is recorded, since getAllDataIds takes none.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowModelDaoJpa$AjcClosure7(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns data ids across every flow and site with no filter by flow. Rows with a null dataId
     * are dropped, so the list holds no nulls.
     */
    static final List<String> getAllDataIds_aroundBody4(FlowModelDaoJpa dao, JoinPoint joinPoint) {
        // There is no DISTINCT and no ORDER BY. Two models with the same data id give it twice,
        // and the order is whatever the database returns.
        return dao.m_entityManager
                .createQuery("SELECT m.dataId FROM FlowModel m WHERE m.dataId IS NOT NULL", String.class)
                .getResultList();
    }

    static final List<String> getAllDataIds_aroundBody6(FlowModelDaoJpa dao, JoinPoint joinPoint) {
        // Wraps the body in the read-only transaction described by ajc$tjp_1; the raw result is
        // cast back to List<String>.
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowModelDaoJpa$AjcClosure5(new Object[] {dao, joinPoint}), ajc$tjp_1);
    }

    /** Rows of [data id, site id]. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllDataIdsWithSiteInfo() {
        // Same read-only transaction as the other finders; the join point again carries no
        // arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowModelDaoJpa$AjcClosure11(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Each row is an Object[] of two elements, dataId at index 0 and siteId at index 1, typed by
     * the entity's fields. Null data ids are excluded and rows come back unordered across all
     * sites.
     */
    static final List<Object[]> getAllDataIdsWithSiteInfo_aroundBody8(FlowModelDaoJpa dao, JoinPoint joinPoint) {
        return dao.m_entityManager
                .createQuery("SELECT m.dataId, m.siteId FROM FlowModel m WHERE m.dataId IS NOT NULL", Object[].class)
                .getResultList();
    }

    static final List<Object[]> getAllDataIdsWithSiteInfo_aroundBody10(FlowModelDaoJpa dao, JoinPoint joinPoint) {
        // Same transactional wrapping as the other finders, with ajc$tjp_2 naming this method.
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowModelDaoJpa$AjcClosure9(new Object[] {dao, joinPoint}), ajc$tjp_2);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowModelDaoJpa.java", FlowModelDaoJpa.class);
        // Each static part names one public method with its parameter type, parameter name and
        // return type, in declaration order.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByFlowId", "com.elverel.domain.content.flows.jpa.FlowModelDaoJpa", "int", "flowId", "", "com.elverel.domain.content.flows.entity.FlowModel"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.content.flows.jpa.FlowModelDaoJpa", "", "", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIdsWithSiteInfo", "com.elverel.domain.content.flows.jpa.FlowModelDaoJpa", "", "", "", "java.util.List"), 102);
    }
}
