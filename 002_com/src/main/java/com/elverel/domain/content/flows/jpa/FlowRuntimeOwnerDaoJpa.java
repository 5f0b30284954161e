/*
 * Reads and deletes FlowRuntimeOwner rows, each tied to a site, a flow id, a flow output step id
 * and a table id, all held as plain integers. Each public method builds a JoinPoint and hands a
 * closure to TransactionLoggerAspect; a second static body hands another closure to Spring's
 * AnnotationTransactionAspect, and a third static body holds the JPQL. Besides lookups by table
 * ids, by flow and by output step, it finds owners whose flow or output step row no longer exists.
 * It deletes by output step ids, by flow id or by a single id; the two bulk deletes flush the
 * entity manager before running.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowRuntimeOwnerDao;
import com.elverel.domain.content.flows.entity.FlowRuntimeOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the runtime owners of flow output steps (who a flow output runs as, per output
 * step and written table).
 */
@Repository
public class FlowRuntimeOwnerDaoJpa extends BaseDaoJpa<FlowRuntimeOwner> implements IFlowRuntimeOwnerDao {
    /**
     * Join point descriptors for the seven public methods in declaration order, set once by
     * ajc$preClinit and null until then.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;

    static {
        // Runs at class initialization, before any method can use the descriptors.
        ajc$preClinit();
    }


    /**
     * Hands FlowRuntimeOwner.class to the BaseDaoJpa constructor as the entity type this DAO works
     * on.
     */
    protected FlowRuntimeOwnerDaoJpa() {
        super(FlowRuntimeOwner.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRuntimeOwner> getFlowRuntimeOwnersForTableIds(int siteId, Collection<Integer> tableIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, tableIds);
        return (List<FlowRuntimeOwner>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure3(new Object[] {this, siteId, tableIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null or empty id collection returns a new empty list without querying, so no empty IN list
     * is built. Otherwise only owners of the given site whose table id is in the collection are
     * returned, each once even if its table id repeats, in ascending id order.
     */
    static final List<FlowRuntimeOwner> getFlowRuntimeOwnersForTableIds_aroundBody0(FlowRuntimeOwnerDaoJpa dao, int siteId, Collection<Integer> tableIds, JoinPoint joinPoint) {
        if (tableIds == null || tableIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT o FROM FlowRuntimeOwner o WHERE o.siteId = :siteId AND o.tableId IN (:tableIds) ORDER BY o.id",
                FlowRuntimeOwner.class)
                .setParameter("siteId", siteId)
                .setParameter("tableIds", tableIds)
                .getResultList();
    }

    static final List<FlowRuntimeOwner> getFlowRuntimeOwnersForTableIds_aroundBody2(FlowRuntimeOwnerDaoJpa dao, int siteId, Collection<Integer> tableIds, JoinPoint joinPoint) {
        return (List<FlowRuntimeOwner>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure1(new Object[] {dao, siteId, tableIds, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowRuntimeOwner findByFlowIdAndFlowOutputStepId(int siteId, int flowId, int flowOutputStepId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {siteId, flowId, flowOutputStepId});
        return (FlowRuntimeOwner) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure7(new Object[] {this, siteId, flowId, flowOutputStepId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The positional parameters are bound in the order siteId, flowId, flowOutputStepId. ORDER BY
     * o.id makes the row order deterministic, so when several owners share one flow and step, the
     * helper sees them smallest id first.
     */
    static final FlowRuntimeOwner findByFlowIdAndFlowOutputStepId_aroundBody4(FlowRuntimeOwnerDaoJpa dao, int siteId, int flowId, int flowOutputStepId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT o FROM FlowRuntimeOwner o WHERE o.siteId = ?1 AND o.flowId = ?2 AND o.flowOutputStepId = ?3 ORDER BY o.id",
                siteId, flowId, flowOutputStepId);
    }

    static final FlowRuntimeOwner findByFlowIdAndFlowOutputStepId_aroundBody6(FlowRuntimeOwnerDaoJpa dao, int siteId, int flowId, int flowOutputStepId, JoinPoint joinPoint) {
        return (FlowRuntimeOwner) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure5(new Object[] {dao, siteId, flowId, flowOutputStepId, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRuntimeOwner> findForFlow(int siteId, int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId, flowId);
        return (List<FlowRuntimeOwner>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure11(new Object[] {this, siteId, flowId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns every owner of the flow within the site. A flow id whose owners are stored under
     * another site gives an empty list.
     */
    static final List<FlowRuntimeOwner> findForFlow_aroundBody8(FlowRuntimeOwnerDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT o FROM FlowRuntimeOwner o WHERE o.siteId = ?1 AND o.flowId = ?2 ORDER BY o.id", siteId, flowId);
    }

    static final List<FlowRuntimeOwner> findForFlow_aroundBody10(FlowRuntimeOwnerDaoJpa dao, int siteId, int flowId, JoinPoint joinPoint) {
        return (List<FlowRuntimeOwner>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure9(new Object[] {dao, siteId, flowId, joinPoint}), ajc$tjp_2);
    }

    /**
     * Write transaction that rolls back on checked exceptions too; the row count comes back from
     * the aspect as Object and is unboxed with Conversions.intValue.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteByFlowOutputStepIds(Collection<Integer> flowOutputStepIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, flowOutputStepIds);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure15(new Object[] {this, flowOutputStepIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * A null or empty collection returns 0 without flushing or querying. Otherwise the method
     * flushes pending changes, because the bulk DELETE bypasses the persistence context, then
     * removes matching owners in every site, since there is no site condition. It returns the
     * deleted row count, and owners already loaded stay managed after their rows are gone.
     */
    static final int deleteByFlowOutputStepIds_aroundBody12(FlowRuntimeOwnerDaoJpa dao, Collection<Integer> flowOutputStepIds, JoinPoint joinPoint) {
        if (flowOutputStepIds == null || flowOutputStepIds.isEmpty()) {
            return 0;
        }
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery("DELETE FROM FlowRuntimeOwner o WHERE o.flowOutputStepId IN (:stepIds)")
                .setParameter("stepIds", flowOutputStepIds)
                .executeUpdate();
    }

    static final int deleteByFlowOutputStepIds_aroundBody14(FlowRuntimeOwnerDaoJpa dao, Collection<Integer> flowOutputStepIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure13(new Object[] {dao, flowOutputStepIds, joinPoint}), ajc$tjp_3));
    }

    /** Runtime owners of the site whose flow or flow output step no longer exists. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<FlowRuntimeOwner> findInvalidRuntimeOwners(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId);
        return (List<FlowRuntimeOwner>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure19(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Two correlated NOT EXISTS subqueries return an owner if either referenced row is missing.
     * Example: an owner with flowId 7 and flowOutputStepId 12, where Flow 7 exists but step 12 was
     * deleted, matches through the second subquery. The method only reads; it deletes nothing.
     */
    static final List<FlowRuntimeOwner> findInvalidRuntimeOwners_aroundBody16(FlowRuntimeOwnerDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT o FROM FlowRuntimeOwner o WHERE o.siteId = ?1"
                        + " AND (NOT EXISTS (SELECT f.id FROM Flow f WHERE f.id = o.flowId)"
                        + " OR NOT EXISTS (SELECT s.id FROM FlowOutputStep s WHERE s.id = o.flowOutputStepId))"
                        + " ORDER BY o.id",
                siteId);
    }

    /**
     * Transactional hand-off for findInvalidRuntimeOwners with ajc$tjp_4.
     */
    static final List<FlowRuntimeOwner> findInvalidRuntimeOwners_aroundBody18(FlowRuntimeOwnerDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<FlowRuntimeOwner>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure17(new Object[] {dao, siteId, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteByFlowId(int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, flowId);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure23(new Object[] {this, flowId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Flushes first, then bulk-deletes every owner with this flow id across all sites and returns
     * the executeUpdate count, which is 0 when none match.
     */
    static final int deleteByFlowId_aroundBody20(FlowRuntimeOwnerDaoJpa dao, int flowId, JoinPoint joinPoint) {
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery("DELETE FROM FlowRuntimeOwner o WHERE o.flowId = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    static final int deleteByFlowId_aroundBody22(FlowRuntimeOwnerDaoJpa dao, int flowId, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure21(new Object[] {dao, flowId, joinPoint}), ajc$tjp_5));
    }

    /**
     * Write transaction whose boolean result comes back from the aspect as Object and is unboxed
     * with Conversions.booleanValue.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, id);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowRuntimeOwnerDaoJpa$AjcClosure27(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Unlike the bulk deletes, this loads the entity by primary key and removes it through the
     * entity manager, so the persistence context stays consistent and any JPA cascades or
     * lifecycle callbacks on FlowRuntimeOwner apply. A missing id returns false. The SQL DELETE is
     * issued at flush or commit, not inside this method.
     */
    static final boolean deleteById_aroundBody24(FlowRuntimeOwnerDaoJpa dao, int id, JoinPoint joinPoint) {
        FlowRuntimeOwner owner = dao.m_entityManager.find(FlowRuntimeOwner.class, id);
        if (owner == null) {
            return false;
        }
        dao.m_entityManager.remove(owner);
        return true;
    }

    /**
     * Transactional hand-off for deleteById with ajc$tjp_6.
     */
    static final boolean deleteById_aroundBody26(FlowRuntimeOwnerDaoJpa dao, int id, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowRuntimeOwnerDaoJpa$AjcClosure25(new Object[] {dao, id, joinPoint}), ajc$tjp_6));
    }

    /**
     * Builds one method-execution descriptor per public method from its name, declaring type,
     * colon-joined parameter types and names, and return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowRuntimeOwnerDaoJpa.java", FlowRuntimeOwnerDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowRuntimeOwnersForTableIds", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int:java.util.Collection", "siteId:tableIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByFlowIdAndFlowOutputStepId", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int:int:int", "siteId:flowId:flowOutputStepId", "", "com.elverel.domain.content.flows.entity.FlowRuntimeOwner"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findForFlow", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int:int", "siteId:flowId", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlowOutputStepIds", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "java.util.Collection", "flowOutputStepIds", "", "int"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findInvalidRuntimeOwners", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int", "siteId", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByFlowId", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int", "flowId", "", "int"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.flows.jpa.FlowRuntimeOwnerDaoJpa", "int", "id", "", "boolean"), 106);
    }
}
