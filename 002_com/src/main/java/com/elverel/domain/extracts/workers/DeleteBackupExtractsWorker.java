/*
 * Deletes backup extracts in batches of up to 1000 rows per run and disables its own named
 * schedule once a batch comes back short, or at once when saas.enabled is false. Each run passes
 * through nested AspectJ around closures: execute wraps the cleanup call in transaction logging,
 * and cleanup wraps its own execution in transaction logging, a Spring transaction and structured
 * logging before the DAO is called. Each layer packs the worker and a join point into a state
 * array for a closure class whose run calls one of the static step methods here. Tasks of the
 * matching type become queued background jobs.
 */
package com.elverel.domain.extracts.workers;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.extracts.storage.extract.dao.IExtractDao;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLoggerAspect;
import com.elverel.utils.logging.StructuredLogging;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class DeleteBackupExtractsWorker extends AbstractWorker {

    /**
     * Looked up by name after a finished cleanup and on runs where saas.enabled is false; if no
     * schedule has this name, only a warning is logged.
     */
    private static final String S_SCHEDULE_NAME = "Delete Backup Extracts Schedule";
    /**
     * Upper bound on rows per DAO call; a result equal to it means more rows may remain, so the
     * schedule stays on.
     */
    private static final int BATCH_SIZE = 1000;
    private final IAppConfig m_appConfig;
    private final IExtractDao m_extractDao;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    /**
     * Static parts for the call to cleanup and for cleanup's execution, built once in the static
     * block before any instance method can use them.
     */
    private static JoinPoint.StaticPart s_cleanupCallPart;
    private static JoinPoint.StaticPart s_cleanupExecutionPart;

    static {
        initJoinPointStaticParts();
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DeleteBackupExtracts;
    }

    @Autowired
    public DeleteBackupExtractsWorker(
        IAppConfig appConfig,
        IExtractDao extractDao,
        IBackgroundJobService backgroundJobService,
        IInternationalizationService internationalizationService,
        ISchedulingService schedulingService,
        IAuthorizationService authorizationService) {

        super(backgroundJobService, internationalizationService);
        m_appConfig = appConfig;
        m_extractDao = extractDao;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
    }

    public void execute(Object... args) {
        // When saas.enabled is false, the run only disables the schedule and no rows are deleted.
        if (!m_appConfig.getBool("saas.enabled")) {
            m_logger.info("on-prem, disabling the schedule");
            disableSchedule();
            return;
        }

        // the call to cleanup() is routed through the transaction logging aspect
        DeleteBackupExtractsWorker target = this;
        // The call join point records this worker as both caller and target.
        JoinPoint joinPoint = Factory.makeJP(s_cleanupCallPart, this, target);
        TransactionLoggerAspect transactionLogger = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[]{this, target, joinPoint};
        AroundClosure closure = new DeleteBackupExtractsWorker$InvokeCleanupClosure(state);
        // The advice returns the boxed done flag from cleanup; for example 600 deleted rows gives
        // true and switches the schedule off, while exactly 1000 gives false and leaves it
        // running.
        if (Conversions.booleanValue(
            transactionLogger.trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112)))) {
            m_logger.info("done cleaning up, disabling schedule {}", S_SCHEDULE_NAME);
            disableSchedule();
        }

    }

    /**
     * Returns true once fewer than BATCH_SIZE rows were deleted; rollbackFor Exception makes
     * checked exceptions roll back too, and REQUIRED joins an existing transaction or opens a new
     * one.
     */
    @StructuredLogging("DeleteBackupExtractsWorker.cleanup")
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    private boolean cleanup() {
        // execution runs through transaction logging, then the transaction, then structured logging
        JoinPoint joinPoint = Factory.makeJP(s_cleanupExecutionPart, this, this);
        TransactionLoggerAspect transactionLogger = TransactionLoggerAspect.aspectOf();
        Object[] state = new Object[]{this, joinPoint};
        AroundClosure closure = new DeleteBackupExtractsWorker$TransactionalCleanupClosure(state);
        // The stacked link is released by unlink on both the normal and the exceptional path
        // below.
        ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
        Object result;
        try {
            result = transactionLogger.trackLongRunningTransaction(proceedingJoinPoint);
            closure.unlink();
        } catch (Throwable e) {
            closure.unlink();
            throw e;
        }
        return Conversions.booleanValue(result);
    }

    public boolean runIfSiteSuspended(Object... args) {
        return true;
    }

    /**
     * Builds a DeleteBackupExtracts job from the task, copying its title, id, creator and run-now
     * flag, queues it and returns it; a task of any other type fails with
     * IllegalArgumentException.
     */
    public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
        Preconditions.checkArgument(task.getType() == ITask.TaskType.DeleteBackupExtractsTask,
            "Task was not of type DeleteBackupExtractsTask");

        ISchedule schedule = null;
        // A task with no schedule id is treated the same as one whose schedule was deleted.
        if (task.getScheduleId() != null) {
            schedule = m_schedulingService.findScheduleById(task.getScheduleId());
        }

        boolean isScheduleDeleted = (schedule == null);
        // Priority comes from the task when the schedule is missing or has none, and from the
        // schedule otherwise; short-circuiting keeps getPriority from being called on a null
        // schedule.
        boolean useTaskPriority = (isScheduleDeleted || (schedule.getPriority() == null));

        BackgroundJobParams.Builder paramsBuilder =
            BackgroundJobParams.builder(BackgroundJobType.DeleteBackupExtracts)
                .withTitle(task.getTitle())
                .withPriority(useTaskPriority ? task.getPriority() : schedule.getPriority())
                .withTaskId(task.getId())
                .withCreatorId(task.getCreatorId())
                .withRunNow(task.isRunNow());

        return m_backgroundJobService.queueJob(paramsBuilder.build());
    }

    /**
     * Disables the named schedule as the authenticated service process user; a missing schedule
     * only logs a warning.
     */
    private void disableSchedule() {
        ISchedule schedule = m_schedulingService.findScheduleByName(S_SCHEDULE_NAME);

        if (schedule != null) {
            m_schedulingService.setEnabledStatusForSchedule(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                schedule.getId(),
                false);
        } else {
            m_logger.warn("could not find schedule {}", S_SCHEDULE_NAME);
        }
    }

    /**
     * Static step run by InvokeCleanupClosure; it calls cleanup on the target, so the
     * execution-level layers run next, and the worker and join point are not used.
     */
    static final boolean invokeCleanup(DeleteBackupExtractsWorker worker, DeleteBackupExtractsWorker target,
        JoinPoint joinPoint) {
        return target.cleanup();
    }

    /**
     * Innermost step. It deletes at most BATCH_SIZE rows and reports done when fewer come back, so
     * 0 or 999 means done and 1000 means another run is needed.
     */
    static final boolean deleteBackupExtracts(DeleteBackupExtractsWorker worker, JoinPoint joinPoint) {
        int rowsDeleted = worker.m_extractDao.cleanupBackupExtracts(BATCH_SIZE);
        boolean done = rowsDeleted < BATCH_SIZE;

        // Attaches rowsDeleted and done as key-value pairs to the structured logger.
        StructuredLogger.addData(new Object[]{"rowsDeleted", rowsDeleted, "done", done});

        return done;
    }

    /**
     * Step run inside the transaction: it wraps the DAO step in StructuredLoggerAspect's
     * runWithLogging and returns the unboxed done flag.
     */
    static final boolean runLoggedCleanup(DeleteBackupExtractsWorker worker, JoinPoint joinPoint) {
        StructuredLoggerAspect structuredLogger = StructuredLoggerAspect.aspectOf();
        Object[] state = new Object[]{worker, joinPoint};
        AroundClosure closure = new DeleteBackupExtractsWorker$DeleteBackupExtractsClosure(state);
        ProceedingJoinPoint proceedingJoinPoint = closure.linkStackClosureAndJoinPoint(69648);
        Object result;
        try {
            result = structuredLogger.runWithLogging(proceedingJoinPoint);
            closure.unlink();
        } catch (Throwable e) {
            closure.unlink();
            throw e;
        }
        return Conversions.booleanValue(result);
    }

    /**
     * Step run by transaction logging: it calls the annotation transaction aspect's around advice
     * with the execution static part, so the structured logging step and the delete run inside the
     * transaction declared on cleanup.
     */
    static final boolean runTransactionalCleanup(DeleteBackupExtractsWorker worker, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[]{worker, joinPoint};
        return Conversions.booleanValue(
            transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                worker, new DeleteBackupExtractsWorker$LoggedCleanupClosure(state), s_cleanupExecutionPart));
    }

    /**
     * Builds both static parts from one Factory; they describe the same cleanup signature, one as
     * a call and one as an execution.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("DeleteBackupExtractsWorker.java", DeleteBackupExtractsWorker.class);
        s_cleanupCallPart = factory.makeSJP("method-call",
            factory.makeMethodSig("2", "cleanup",
                "com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker", "", "", "", "boolean"), 63);
        s_cleanupExecutionPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("2", "cleanup",
                "com.elverel.domain.extracts.workers.DeleteBackupExtractsWorker", "", "", "", "boolean"), 121);
    }

}
