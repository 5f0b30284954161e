package com.elverel.model.workgroup.service;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger.BackgroundJobLoggingStatus;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJob.FinishCode;
import com.elverel.domain.backgroundjobs.JobConstants;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.Task;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Background job service. The static *_aroundBody methods hold the woven method bodies and advice chains
 * (instrumentation, transactions and transaction logging) of the service's operations.
 */
@Service
public class BackgroundJobService implements IBackgroundJobService
{
    private final IBackgroundJobDao m_backgroundJobDao;
    private final IAppConfig m_app;
    private final ITaskDao m_taskDao;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkerIdentityService m_workerIdentityService;
    private static Logger s_logger;
    private static BackgroundJobStatusLogger s_jobLogger;
    private Integer m_defaultBackgroundJobAttemptCount;

    private IServerLicenseService m_serverLicenseService;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_16;

    // Body of queueJob(IBackgroundJob)
    static final IBackgroundJob queueJob_aroundBody34(BackgroundJobService ajc$this, IBackgroundJob job,
            JoinPoint point)
    {
        // The job, its creation time and its job type must all be non-null; the rank calculation
        // below takes the creation time and type.
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(job.getCreatedAt());
        Preconditions.checkNotNull(job.getJobType());

        Integer jobSiteId = job.getSiteId();
        long start = System.currentTimeMillis();

        // A job without a site id keeps these values for the throttle check and the log messages.
        String siteLuid = "";
        String siteName = "default";
        if (null != jobSiteId)
        {
            IAuthenticatedUser authUser =
                    ajc$this.m_authorizationService.getAuthenticatedServiceProcessUser(jobSiteId);
            ISite site = ajc$this.m_siteService.getSite(authUser);
            // This throws before the try block, so a missing site is never recorded by the job
            // status logger.
            if (null == site)
            {
                throw new TableauRuntimeException(
                        "attempting to assign background job to a non-existing site",
                        new ServerStatusInfo(new TableauErrorCode(559007502), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
            siteName = site.getName();
            siteLuid = site.getLuid();
        }

        BackgroundJobLoggingStatus statusSuccess = null;
        BackgroundJob queuedJob = null;
        Exception error = null;
        try
        {
            // Only jobs without an id are checked for duplicates. A duplicate returns null without
            // throwing; the finally block still logs the passed job with JobQueued status and the
            // AlreadyExistsException as its error.
            if (job.getId() == null && ajc$this.m_backgroundJobDao.countIncompleteJobsByJobTypeTitleArgs(job) > 0)
            {
                List<?> args = job.getArgs();
                s_logger.info(
                        String.format("%s job on site: %s with title: '%s' and args: '%s' is already queued. Not queuing a duplicate.",
                                job.getJobType(), siteName, job.getTitle(), args == null ? "null" : args.toString()));
                error = new AlreadyExistsException(SchedulingErrorCode.BACKGROUND_JOB_WITH_ARGS_ALREADY_QUEUED, "job with args already exists");
                return null;
            }
            else if (ajc$this.shouldThrottleSite(siteLuid)) {
                Date now = new Date();
                IBackgroundJob throttledJob = new BackgroundJobBuilder(job)
                        .setFinishCode(FinishCode.ERROR)
                        .setProgress(100)
                        .setUpdatedAt(now)
                        .setCompletedAt(now)
                        .addNote("Jobs have been throttled for site " + siteLuid)
                        .build();
                queuedJob = ajc$this.saveRemoteObjectToDb(throttledJob);
                Instrumentation.meter("service.backgroundJob.jobThrottled");
                statusSuccess = BackgroundJobLoggingStatus.JobThrottled;
                s_logger.info("Job[id={}] was throttled. Enqueueing as complete and moving on", queuedJob.getId());
                // Returns before the normal path; the finally block logs this job with the
                // JobThrottled status set above.
                return wrapInRemoteObject(queuedJob);
            }
            else {
                Integer priority = job.getPriority();
                Date createdAt = job.getCreatedAt();
                BackgroundJobType jobType = job.getJobType();
                Integer correlationId = job.getCorrelationId();

                // Job rank is computed through the transaction-logging advice
                BackgroundJobService service = ajc$this;
                JoinPoint rankPoint = Factory.makeJP(ajc$tjp_11, ajc$this, service,
                        new Object[] {priority, createdAt, jobType, correlationId});
                TransactionLoggerAspect transactionLogger = TransactionLoggerAspect.aspectOf();
                Long jobRank = (Long) transactionLogger.trackLongRunningTransaction(
                        new BackgroundJobService$AjcClosure33(
                                new Object[] {ajc$this, service, priority, createdAt, jobType, correlationId, rankPoint})
                                .linkClosureAndJoinPoint(4112));
                // A newly queued job starts with progress -1 and finish code ERROR, the same
                // values reEnqueueOrFail resets a retried job to.
                BackgroundJobBuilder jobBuilder = new BackgroundJobBuilder(job)
                        .setProgress(-1)
                        .setFinishCode(FinishCode.ERROR);

                // A null rank leaves whatever rank the builder copied from the passed job.
                if (jobRank != null) {
                    jobBuilder.setJobRank(jobRank);
                }

                jobBuilder.setCreatedOnWorker(ajc$this.m_workerIdentityService.getWorkerName());
                jobBuilder.setBackgrounderId(ajc$this.m_workerIdentityService.getProcessNameWithInstanceId());
                // The builder is passed in before build(), so any change this check makes is part
                // of what gets saved. Whether the saved job is overflow later decides the logged
                // status.
                ajc$this.checkExceedsOverflowQueueSizeLimit(jobBuilder, job.getJobType(), siteLuid, jobSiteId);

                queuedJob = ajc$this.saveRemoteObjectToDb(jobBuilder.build());
                Instrumentation.meter("service.backgroundJob.jobEnqueued");

                // isRunNow() may return null, so it is checked before unboxing.
                if (queuedJob.isRunNow() != null && queuedJob.isRunNow())
                {
                    Instrumentation.meter("service.backgroundJob.runNowJob." + queuedJob.getJobTypeStr());
                }

                s_logger.info(String.format("Queued job: id[%d], type[%s], site[%s], args[%s], run now[%s]",
                        queuedJob.getId(), queuedJob.getJobType(), siteName, queuedJob.getArgs(), queuedJob.isRunNow()));
            }
        } catch (Exception e) {
            // The exception is kept so the finally block logs it, then rethrown unchanged. If
            // saving failed, queuedJob is still null and the passed job is logged instead.
            error = e;
            throw e;
        } finally {
            // If we aren't actually putting the job in the DB, just use the one that was passed in
            IBackgroundJob jobForLogging = queuedJob != null ? queuedJob : job;

            // Use the status set for the path taken, or default to the queued status
            BackgroundJobLoggingStatus status = statusSuccess;
            if (status == null) {
                // Status logged when no earlier path set one: overflow if the saved job is marked
                // overflow, otherwise JobQueued. This also covers the duplicate and failure paths.
                if (queuedJob != null && queuedJob.isOverflow()) {
                    status = BackgroundJobLoggingStatus.JobOverflowQueued;
                } else {
                    status = BackgroundJobLoggingStatus.JobQueued;
                }
            }
            s_jobLogger.logBackgroundJobStatus(jobForLogging, status, start, null, error);
        }

        // Reached only by the normal queueing path; the duplicate and throttled paths return
        // inside the try block.
        return wrapInRemoteObject(queuedJob);
    }

    // Instrumentation advice around queueJob(IBackgroundJob)
    static final IBackgroundJob queueJob_aroundBody36(BackgroundJobService service, IBackgroundJob job, JoinPoint point)
    {
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            AroundClosure closure = new BackgroundJobService$AjcClosure35(new Object[] {service, job, point});
            ProceedingJoinPoint proceedingPoint = closure.linkStackClosureAndJoinPoint(69648);
            // The @Instrumented annotation is looked up once and cached
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = BackgroundJobService.class.getDeclaredMethod("queueJob", IBackgroundJob.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = aspect.aroundAnnotatedMethod(proceedingPoint, instrumented);
                // The closure is unlinked on both success and failure, so it never stays linked
                // after the advice returns or throws.
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (IBackgroundJob) result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Transaction advice around queueJob(IBackgroundJob)
    static final IBackgroundJob queueJob_aroundBody38(BackgroundJobService service, IBackgroundJob job, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IBackgroundJob) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new BackgroundJobService$AjcClosure37(new Object[] {service, job, point}), ajc$tjp_12);
    }

    /**
     * Delegates to queueJob(IBackgroundJob) on target; caller and point are not used.
     */
    static final IBackgroundJob queueJob_aroundBody40(BackgroundJobService caller, BackgroundJobService target,
            IBackgroundJob job, JoinPoint point)
    {
        return target.queueJob(job);
    }

    /**
     * Body of queueJob(IAuthenticatedUser, int): enqueues a background task as a job.
     * Returns null if the task does not exist.
     */
    static final IBackgroundJob queueJob_aroundBody42(BackgroundJobService ajc$this, IAuthenticatedUser authUser,
            int taskId, JoinPoint point)
    {
        Preconditions.checkNotNull(authUser, "running queueJob without a security principal");

        // A missing task is logged and gives null rather than an exception.
        Task task = ajc$this.m_taskDao.findById(taskId);
        if (null == task)
        {
            s_logger.error("attempting to queue a job for a non-existing task: " + taskId);
            return null;
        }

        Schedule schedule = task.getSchedule();
        // Priority precedence is schedule, then task, then BG_DEFAULT_PRIORITY. For example, a
        // schedule priority of null and a task priority of 5 gives 5.
        Integer priority = schedule.getPriority();
        if (null == priority)
        {
            priority = task.getPriority();
        }
        if (null == priority)
        {
            priority = JobConstants.BG_DEFAULT_PRIORITY;
        }

        // The site id, args and serial collection id are copied only when non-null, so the builder
        // keeps its own values otherwise.
        BackgroundJobBuilder jobBuilder = new BackgroundJobBuilder(task.getType().getBackgroundJobType());
        Integer siteId = task.getSiteId();
        if (null != siteId)
        {
            jobBuilder.setSiteId(siteId);
        }

        List<?> args = task.getArgs();
        if (null != args)
        {
            jobBuilder.setArgs(args.toArray());
        }

        Integer serialCollectionId = schedule.getSerialCollectionId();
        if (null != serialCollectionId)
        {
            jobBuilder.setSerialCollectionId(serialCollectionId);
        }

        // The queue id and overflow flag are set only when the vInstances feature is on or the
        // on-premise governance defaults are set. The overflow flag comes from the queue type's
        // own config key.
        if (ajc$this.m_app.getBool("backgrounder.vInstances_feature_enabled") || ajc$this.isOnPremiseGovernanceServerDefaultsSet())
        {
            BackgroundJobQueueType queueType = task.getType().getBackgroundJobType().getQueueType();
            jobBuilder.setQueueId(queueType.queueId());
            jobBuilder.setOverflow(ajc$this.m_app.getBool(queueType.getVInstancesEnabledConfig()));
        }

        // The task id is used both as the correlation id and as the task id.
        IBackgroundJob job = jobBuilder
                .setPriority(priority)
                .setTitle(task.getTitle())
                .setSubtitle(task.getSubtitle())
                .setCorrelationId(taskId)
                .setTaskId(taskId)
                .build();

        // Queue the built job through the transaction-logging advice
        BackgroundJobService service = ajc$this;
        JoinPoint queuePoint = Factory.makeJP(ajc$tjp_13, ajc$this, service, job);
        TransactionLoggerAspect transactionLogger = TransactionLoggerAspect.aspectOf();
        return (IBackgroundJob) transactionLogger.trackLongRunningTransaction(
                new BackgroundJobService$AjcClosure41(new Object[] {ajc$this, service, job, queuePoint})
                        .linkClosureAndJoinPoint(4112));
    }

    // Instrumentation advice around queueJob(IAuthenticatedUser, int)
    static final IBackgroundJob queueJob_aroundBody44(BackgroundJobService service, IAuthenticatedUser authUser, int taskId,
            JoinPoint point)
    {
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            AroundClosure closure = new BackgroundJobService$AjcClosure43(
                    new Object[] {service, authUser, Conversions.intObject(taskId), point});
            ProceedingJoinPoint proceedingPoint = closure.linkStackClosureAndJoinPoint(69648);
            // The @Instrumented annotation is looked up once and cached
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = BackgroundJobService.class
                        .getDeclaredMethod("queueJob", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = aspect.aroundAnnotatedMethod(proceedingPoint, instrumented);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (IBackgroundJob) result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Transaction advice around queueJob(IAuthenticatedUser, int)
    static final IBackgroundJob queueJob_aroundBody46(BackgroundJobService service, IAuthenticatedUser authUser, int taskId,
            JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IBackgroundJob) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new BackgroundJobService$AjcClosure45(
                        new Object[] {service, authUser, Conversions.intObject(taskId), point}),
                ajc$tjp_14);
    }

    /**
     * Delegates to reEnqueueOrFail(int) on target; caller and point are not used.
     */
    static final void reEnqueueOrFail_aroundBody48(BackgroundJobService caller, BackgroundJobService target, int jobId,
            JoinPoint point)
    {
        target.reEnqueueOrFail(jobId);
    }

    /**
     * Delegates to recordJobFinish on target with the given finish code and note.
     */
    static final void recordJobFinish_aroundBody50(BackgroundJobService caller, BackgroundJobService target,
            BackgroundJob job, IBackgroundJob.FinishCode finishCode, String note, JoinPoint point)
    {
        target.recordJobFinish(job, finishCode, note);
    }

    // Body of reEnqueueOrFail(int): re-queues a dead job while attempts remain, otherwise finishes it as failed
    static final void reEnqueueOrFail_aroundBody52(BackgroundJobService ajc$this, int jobId, JoinPoint point) {
        long start = System.currentTimeMillis();
        // This status is kept if an exception occurs before either branch is chosen.
        BackgroundJobLoggingStatus status = BackgroundJobLoggingStatus.JobDeadJobCleanedUp;
        BackgroundJob job = null;
        Exception error = null;
        try {
            job = ajc$this.m_backgroundJobDao.findById(jobId);

            // fail if this is the final attempt
            Integer attemptsRemaining = job.getAttemptsRemaining();

            // Attempts come from the job, then the per-type configuration property, then the
            // service default. For example, a null stored count and a configured value of 3 gives
            // 2 after the decrement, so the job is retried.
            if (attemptsRemaining == null) {
                if (job.getJobType() != null) {
                    String configurationName = job.getJobType().getAttemptsRemainingConfigurationName();
                    attemptsRemaining = ajc$this.m_app.getProperty(configurationName, Integer.class)
                            .orElse(ajc$this.m_defaultBackgroundJobAttemptCount);
                }
                else {
                    attemptsRemaining = ajc$this.m_defaultBackgroundJobAttemptCount;
                }
            }

            // The count is decremented before the check and stored on the job in both branches, so
            // a cleaned-up job keeps its final count.
            attemptsRemaining = attemptsRemaining - 1 ;
            job.setAttemptsRemaining(attemptsRemaining);

            // A positive count means attempts remain after this one. A stored count of 1 becomes 0
            // and the job is cleaned up instead of retried.
            if (attemptsRemaining > 0) {
                status = BackgroundJobLoggingStatus.JobDeadJobRetried;
                s_logger.info(String.format("Re-enqueuing job [%d]. Attempts remaining: [%d]", job.getId(), attemptsRemaining));

                // reset progress and finish code from the previous attempt
                job.setProgress(-1);
                job.setFinishCode(FinishCode.ERROR);
                // The site is looked up only to name it in the log line; a job without a site logs
                // "null".
                ISite site = null;
                Integer siteId = job.getSiteId();
                if (null != siteId) {
                    IAuthenticatedUser authUser =
                            ajc$this.m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
                    site = ajc$this.m_siteService.getSite(authUser);
                }
                // The lease timeout is reset only when the vInstances feature is on or the server
                // license has on-premise governance enabled.
                if (ajc$this.m_app.getBool("backgrounder.vInstances_feature_enabled") ||
                        ajc$this.m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
                    ajc$this.resetLeaseTimeout(job);
                }
                s_logger.info(String.format("Re-queued job: id[%d], type[%s], site[%s], args[%s]",
                        job.getId(), job.getJobTypeStr(), site == null ? "null" : site.getName(), job.getArgs()));
            }
            else {
                status = BackgroundJobLoggingStatus.JobDeadJobCleanedUp;
                FinishCode finishCode = FinishCode.ERROR;
                String note = "Cleaned up this crashed job.";
                // Finish the job through the transaction-logging advice
                BackgroundJobService service = ajc$this;
                JoinPoint finishPoint = Factory.makeJP(ajc$tjp_16, ajc$this, service,
                        new Object[] {job, finishCode, note});
                TransactionLoggerAspect transactionLogger = TransactionLoggerAspect.aspectOf();
                transactionLogger.trackLongRunningTransaction(
                        new BackgroundJobService$AjcClosure51(
                                new Object[] {ajc$this, service, job, finishCode, note, finishPoint})
                                .linkClosureAndJoinPoint(4112));
                // The failure notification is sent only after the finish has been recorded through
                // the advice above.
                ajc$this.sendFailureNotificationForCrashJobCleanup(job);
            }
        } catch (Exception e) {
            error = e;
            throw e;
        } finally {
            // Both branches and failures are logged, using the job's own updated-at time.
            s_jobLogger.logBackgroundJobStatus(job, status, start, job.getUpdatedAt(), error);
        }
    }
}
