/*
 * Marks the latest recorded extract refresh of a workbook or datasource as having a retry job when
 * a new refresh or increment job is created for it. The public method passes through two AspectJ
 * layers before the logic runs. It builds a join point and gives TransactionLoggerAspect a
 * closure. That closure calls aroundBody2, which runs the Spring transaction aspect around a
 * second closure. The second closure finally calls aroundBody0. ajc$tjp_0 is set once in the
 * static initializer and shared by every call.
 */
package com.elverel.domain.extracts;

import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
import com.elverel.model.auditing.HistoricalEventType;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MostRecentRefreshServiceImpl {
    /**
     * This describes the method's execution join point; it must be set before any call, which the
     * static block ensures.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * Maps historical event type ids to task types: incremental events of either content kind map
     * to IncrementExtractTask, and full events to RefreshExtractTask. Any other id gives null.
     */
    private static final Map<Integer, ITask.TaskType> EXTRACT_EVENT_TYPE_IDS =
            new ImmutableMap.Builder<Integer, ITask.TaskType>()
                    .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_INCREMENTAL.id, ITask.TaskType.IncrementExtractTask)
                    .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_INCREMENTAL.id, ITask.TaskType.IncrementExtractTask)
                    .put(HistoricalEventType.REFRESH_DATASOURCE_EXTRACT_FULL.id, ITask.TaskType.RefreshExtractTask)
                    .put(HistoricalEventType.REFRESH_WORKBOOK_EXTRACT_FULL.id, ITask.TaskType.RefreshExtractTask)
                    .build();

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MostRecentRefreshServiceImpl.class);

    private final IMostRecentRefreshDao m_mostRecentRefreshDao;

    @Autowired
    public MostRecentRefreshServiceImpl(IMostRecentRefreshDao mostRecentRefreshDao) {
        m_mostRecentRefreshDao = mostRecentRefreshDao;
    }

    /**
     * Rolls back on any Exception and joins the caller's transaction if there is one; these
     * settings are read by the transaction aspect applied in aroundBody2.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateRecentRefreshAfterCreatedNewJob(Integer targetId, ITask.TargetType targetType, ITask.TaskType taskType) {
        // The join point is built once so that both aspect layers see the same target and
        // arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{targetId, targetType, taskType});
        // The long-running transaction tracker wraps the transactional call, which wraps the body
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new MostRecentRefreshServiceImpl$AjcClosure3(
                        new Object[]{this, targetId, targetType, taskType, joinPoint})
                        .linkClosureAndJoinPoint(69648));
    }

    static final void updateRecentRefreshAfterCreatedNewJob_aroundBody0(MostRecentRefreshServiceImpl impl,
            Integer targetId, ITask.TargetType targetType, ITask.TaskType taskType, JoinPoint joinPoint) {
        // Every exception is logged and swallowed, so nothing reaches the transaction aspect and
        // the rollbackFor rule is never triggered by this body.
        try {
            S_LOGGER.info("Updating hasTryJob flag for {} id: {} on {}", targetType, targetId, taskType);
            // Work continues only for a non-null id, a full or incremental refresh task, and a
            // workbook or datasource target; anything else returns without touching the DAO.
            if (targetId == null ||
                    (taskType != ITask.TaskType.RefreshExtractTask && taskType != ITask.TaskType.IncrementExtractTask) ||
                    (targetType != ITask.TargetType.Workbook && targetType != ITask.TargetType.Datasource)) {
                return;
            }

            MostRecentRefresh mRRefresh = null;
            if (targetType == ITask.TargetType.Workbook) {
                mRRefresh = impl.m_mostRecentRefreshDao.getWorkbookEvent(targetId, true, null);
            } else if (targetType == ITask.TargetType.Datasource) {
                mRRefresh = impl.m_mostRecentRefreshDao.getDatasourceEvent(targetId, true, null);
            }

            if (mRRefresh != null) {
                // An unmapped event type gives null, which never equals the non-null taskType
                // here. For example, a full datasource refresh event with taskType
                // IncrementExtractTask maps to RefreshExtractTask and is left unchanged.
                ITask.TaskType mRRefreshTaskType = EXTRACT_EVENT_TYPE_IDS.get(mRRefresh.getHistoricalEventTypeId());
                if (mRRefreshTaskType == taskType) {
                    mRRefresh.setHasRetryJob(true);
                    impl.m_mostRecentRefreshDao.persist(mRRefresh);
                }
            }
        } catch (Exception ex) {
            S_LOGGER.error("Error happened when update hasTryJob flag for {} id: {} on {} ", targetType, targetId, taskType, ex);
        }
    }

    /**
     * This is the middle layer: it hands the transaction aspect a closure over the body, so
     * aroundBody0 runs inside the transaction described by ajc$tjp_0.
     */
    static final void updateRecentRefreshAfterCreatedNewJob_aroundBody2(MostRecentRefreshServiceImpl impl,
            Integer targetId, ITask.TargetType targetType, ITask.TaskType taskType, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new MostRecentRefreshServiceImpl$AjcClosure1(
                        new Object[]{impl, targetId, targetType, taskType, joinPoint}),
                ajc$tjp_0);
    }

    /**
     * Records the method's name, declaring type, parameter types and names, and return type, which
     * the aspects receive through ajc$tjp_0.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MostRecentRefreshServiceImpl.java", MostRecentRefreshServiceImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateRecentRefreshAfterCreatedNewJob",
                        "com.elverel.domain.extracts.MostRecentRefreshServiceImpl",
                        "java.lang.Integer:com.elverel.domain.backgroundjobs.ITask$TargetType:com.elverel.domain.backgroundjobs.ITask$TaskType",
                        "targetId:targetType:taskType", "", "void"), 67);
    }
}
