/*
 * Looks up the settings row that one user has for one flow on one site, giving back at most one
 * entity. The public method builds a join point from the three ids and the shared static part,
 * then hands a closure to TransactionLoggerAspect. That closure's work ends in the second static
 * body, which wraps the first static body in AnnotationTransactionAspect's around advice, so the
 * read-only transaction is open before the JPQL query runs. The static part is filled in the
 * class's static initializer, so every call sees it already set.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowUserSettingsDao;
import com.elverel.domain.content.flows.entity.FlowUserSettings;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Per-user settings of a flow (one row per flow, user and site).
 */
@Repository
public class FlowUserSettingsDaoJpa extends BaseDaoJpa<FlowUserSettings> implements IFlowUserSettingsDao {
    /**
     * Static description of the getFlowSettingsByFlowIdForUser execution, shared by every call and
     * passed to both aspects; it is assigned once in ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }


    protected FlowUserSettingsDaoJpa() {
        super(FlowUserSettings.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public FlowUserSettings getFlowSettingsByFlowIdForUser(int flowId, int userId, int siteId) {
        // The argument array keeps the order flowId, userId, siteId, the same order the static
        // part records for the parameters.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {flowId, userId, siteId});
        return (FlowUserSettings) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowUserSettingsDaoJpa$AjcClosure3(new Object[] {this, flowId, userId, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final FlowUserSettings getFlowSettingsByFlowIdForUser_aroundBody0(FlowUserSettingsDaoJpa dao, int flowId, int userId, int siteId, JoinPoint joinPoint) {
        // The three ids bind by position to ?1, ?2 and ?3, so swapping arguments here would
        // compare ids against the wrong columns.
        return dao.queryForTop1Result(
                "SELECT s FROM FlowUserSettings s WHERE s.flowId = ?1 AND s.userId = ?2 AND s.siteId = ?3",
                flowId, userId, siteId);
    }

    static final FlowUserSettings getFlowSettingsByFlowIdForUser_aroundBody2(FlowUserSettingsDaoJpa dao, int flowId, int userId, int siteId, JoinPoint joinPoint) {
        // Passes the query body, as a closure holding the dao and the ids, into the transaction
        // advice together with the static part for this method, so the readOnly and noRollbackFor
        // settings apply to the query.
        return (FlowUserSettings) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new FlowUserSettingsDaoJpa$AjcClosure1(new Object[] {dao, flowId, userId, siteId, joinPoint}), ajc$tjp_0);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowUserSettingsDaoJpa.java", FlowUserSettingsDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowSettingsByFlowIdForUser", "com.elverel.domain.content.flows.jpa.FlowUserSettingsDaoJpa", "int:int:int", "flowId:userId:siteId", "", "com.elverel.domain.content.flows.entity.FlowUserSettings"), 100);
    }
}
