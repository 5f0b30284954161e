package com.elverel.model.workgroup.service;
import com.vallalor.core.config.IAppConfig;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AllegroInvalidTokenBucketIdException;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.Leases;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobStatusLogger;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.Task;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.utils.LUIDValidator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.OptimisticLockException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class BackgroundJobService implements IBackgroundJobService {

   private final IBackgroundJobDao m_backgroundJobDao;
   private final IAppConfig m_app;
   private final IAuditService m_auditService;
   private static Logger s_logger;
   private static BackgroundJobStatusLogger s_jobLogger;

   private List<BackgroundJobQueueType> m_enabledQueueTypes = null;
   private ILeaseService m_leaseService;

   private static JoinPoint.StaticPart ajc$tjp_8;
   private static JoinPoint.StaticPart ajc$tjp_10;

    static final boolean moveJobToPrimaryQueue_aroundBody20(BackgroundJobService targetService, BackgroundJobService backgroundJobService, Integer siteId, String jobLuid, JoinPoint jp) 
    {
        return backgroundJobService.moveJobToPrimaryQueue(siteId, jobLuid);
    }

    static final int promoteFromOverflowQueue_aroundBody22(BackgroundJobService backgroundJobService, JoinPoint jp) 
    {
        // With no enabled queue types nothing is leased or promoted and 0 is returned. This also
        // keeps the wait below from being scaled by zero.
        if (backgroundJobService.m_enabledQueueTypes != null && !backgroundJobService.m_enabledQueueTypes.isEmpty())
        {
            AtomicInteger skippedAllegro = new AtomicInteger();
            // This is a plain int because only this thread changes it. The other counters are also
            // updated from pool threads.
            int caughtGenericException = 0;
            AtomicInteger approvedJobs = new AtomicInteger();
            AtomicInteger skippedPromotions = new AtomicInteger();
            AtomicInteger promotedJobs = new AtomicInteger();
            AtomicInteger totalJobs = new AtomicInteger();
            AtomicInteger countForCountdownLatch = new AtomicInteger();
            Map<Integer, Map<Integer, Leases>> siteIdToQueueIdToJobId = backgroundJobService.organizeJobsForAllegroPromotion(totalJobs, countForCountdownLatch);
            // The latch counts one step per lease request. Every request must count down exactly
            // once, either when its response is handled or in one of the catch blocks below.
            // Otherwise the await waits for a count that never reaches zero.
            CountDownLatch countDownLatch = new CountDownLatch(countForCountdownLatch.get());
            ExecutorService pool = Executors.newFixedThreadPool(backgroundJobService.m_app.getInt("backgrounder.number_of_threads").intValue());
            List<AllegroRequestFuture> responses = new ArrayList<>();
            for (final Integer siteId : siteIdToQueueIdToJobId.keySet())
            {
                final Map<Integer, Leases> queueIdToJobId = siteIdToQueueIdToJobId.get(siteId);
                for (final Integer queueId : queueIdToJobId.keySet())
                {
                    try
                    {
                        Leases jobsToLease = queueIdToJobId.get(queueId);
                        try
                        {
                            final Date start = new Date();
                            // The sample is taken when a response listener is handed to the pool.
                            // It measures the time from this request's start to that dispatch.
                            // Each queue request gets its own start time.
                            Executor wrappedPool = new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    Instrumentation.sample("service.scheduling.allegroRequestResponseTime", new Date().getTime() - start.getTime());
                                    pool.execute(command);
                                }
                            };
                            // One lease request is sent per site and queue pair, carrying that
                            // pair's jobs.
                            AllegroRequestFuture response = backgroundJobService.m_leaseService.lease(jobsToLease);
                            responses.add(response);
                            response.addListener(() ->
                                                 backgroundJobService._lambda$promoteFromOverflowQueue$0(response, skippedPromotions, approvedJobs,
                                                                      promotedJobs, skippedAllegro, siteId, countDownLatch), wrappedPool);
                        } catch (AllegroClientException e) {
                            // Allegro is unreachable, so fall back to the limited promotion for this queue
                            s_logger.error(String.format("Unable to get lease response from Allegro. %s", e));
                            // This fallback is limited to this site and queue type. The count-down
                            // makes up for the listener that will never run.
                            skippedPromotions.getAndAdd(backgroundJobService.promoteLimitedJobsPerSiteAndQueueType(siteId, BackgroundJobQueueType.getFromId(queueId), promotedJobs));
                            skippedAllegro.incrementAndGet();
                            countDownLatch.countDown();
                        }
                    } catch (Exception e2) {
                        s_logger.error("Unexpected exception when promoting jobs from overflow queue", e2);
                        skippedPromotions.getAndAdd(backgroundJobService.promoteLimitedJobsPerSiteAndQueueType(siteId, BackgroundJobQueueType.getFromId(queueId), promotedJobs));
                        skippedAllegro.incrementAndGet();
                        caughtGenericException++;
                        countDownLatch.countDown();
                    }
                }
            }
            boolean gracefulExit = false;

            try
            {
                // The wait is one overall limit for all requests, scaled by the number of sites
                // and enabled queue types. For example, 500 ms × 3 sites × 2 queue types gives
                // 3000 ms.
                gracefulExit = countDownLatch.await(backgroundJobService.m_app.getInt("backgrounder.allegro_countdown_latch_timeout_milliseconds").intValue() * siteIdToQueueIdToJobId.size() * backgroundJobService.m_enabledQueueTypes.size(), TimeUnit.MILLISECONDS);

                if (!gracefulExit)
                {
                    s_logger.error("Timed out waiting for Allegro responses");
                    // Nothing has been promoted yet, so promote the limited set for every site
                    if (skippedPromotions.get() == 0 && approvedJobs.get() == 0 && skippedAllegro.get() == 0 && promotedJobs.get() == 0)
                    {
                        Set<Integer> sites = siteIdToQueueIdToJobId.keySet();
                        for (Integer siteId : sites) {
                            skippedPromotions.getAndAdd(backgroundJobService.promoteLimitedJobsPerSite(siteId, promotedJobs));
                            skippedAllegro.incrementAndGet();
                        }
                    }
                }
            } catch (InterruptedException e3) {
                s_logger.error("Error waiting for Allegro responses ", e3);
            }
            catch (Exception e4)
            {
                s_logger.error("Unknown exception waiting for Allegro responses ", e4);
            }
            // shutdownNow interrupts any listeners still running after the wait, so promotion work
            // can stop partway through.
            pool.shutdownNow();
            s_logger.debug("shutdown the promotion threadpool");
            if (!gracefulExit)
            {
                // Outstanding lease requests are cancelled only when the wait timed out or was
                // interrupted.
                responses.forEach(r -> r.cancel(true));
            }

            Instrumentation.sample("service.scheduling.skipJobPromotion", skippedPromotions.get());
            Instrumentation.sample("service.scheduling.tokenAvailable", approvedJobs.get());
            // Jobs without a token are the total minus those approved. For example, 10 jobs with 7
            // approved gives 3.
            Instrumentation.sample("service.scheduling.tokenUnavailable", totalJobs.get() - approvedJobs.get());
            Instrumentation.sample("service.scheduling.skipAllegroPromotion", skippedAllegro.get());
            Instrumentation.sample("service.scheduling.unexpectedPromotionException", caughtGenericException);
            Instrumentation.sample("service.scheduling.jobsPromoted", promotedJobs.get());
            return promotedJobs.get();
        }
        return 0;
    }

    static final boolean moveJobToPrimaryQueue_aroundBody24(BackgroundJobService targetService, BackgroundJobService backgroundJobService, Integer siteId, String jobLuid, JoinPoint jp) 
    {
        return backgroundJobService.moveJobToPrimaryQueue(siteId, jobLuid);
    }

    static final void processLeaseResponse_aroundBody26(BackgroundJobService backgroundJobService, AllegroRequestFuture response, AtomicInteger skippedPromotions, AtomicInteger approvedJobs, AtomicInteger promotedJobs, AtomicInteger skippedAllegro, int siteId, JoinPoint jp) 
    {
        List<String> allowedLeases;
        try
        {
            // Each returned lease is a job LUID that may be promoted.
            allowedLeases = ((CompletedLeases) response.get()).getLeases();

            approvedJobs.getAndAdd(allowedLeases.size());
            s_logger.debug("promoting " + allowedLeases.size() + " jobs to primary queue for site " + siteId);
        } catch (AllegroInvalidTokenBucketIdException e) {
            s_logger.error(String.format("Token bucket descriptor not found for site %d requestId: %s. Not promoting jobs", Integer.valueOf(siteId), response.getRequestId()), e);
            skippedPromotions.getAndAdd(backgroundJobService.promoteLimitedJobsPerSite(siteId, promotedJobs));
            skippedAllegro.incrementAndGet();
            return;
        } catch (Exception e2) {
            s_logger.debug(String.format("Unable to get reply from Allegro for request %s for site %s", response.getRequestId(), Integer.valueOf(siteId)), e2);
            skippedPromotions.getAndAdd(backgroundJobService.promoteLimitedJobsPerSite(siteId, promotedJobs));
            skippedAllegro.incrementAndGet();
            return;
        }
        for (String token : allowedLeases) {
            BackgroundJob job = null;
            Exception caughtException = null;
            long promotionStartTimeInMs = System.currentTimeMillis();
            try {
                // A token that does not parse gives no job. The move is still attempted, but no
                // status is logged for it.
                UUID jobLuidUUID = LUIDValidator.parseLuid(token);
                job = jobLuidUUID != null ? backgroundJobService.m_backgroundJobDao.findBySiteIdAndLuid(siteId, jobLuidUUID) : null;
                // Move the job through the long running transaction tracker
                Integer boxedSiteId = siteId;
                // The move runs through TransactionLoggerAspect's long running transaction
                // tracking.
                JoinPoint moveJoinPoint = Factory.makeJP(ajc$tjp_8, backgroundJobService, backgroundJobService, boxedSiteId, token);
                boolean moved = Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new BackgroundJobService$AjcClosure25(new Object[]{backgroundJobService, backgroundJobService, boxedSiteId, token, moveJoinPoint}).linkClosureAndJoinPoint(4112)));
                // A move that returns false counts as skipped, not promoted.
                if (!moved) {
                    skippedPromotions.incrementAndGet();
                } else {
                    promotedJobs.incrementAndGet();
                }
            } catch (OptimisticLockException | ObjectOptimisticLockingFailureException e3) {
                skippedPromotions.incrementAndGet();
                s_logger.debug("Optimistic locking moving from overflow to primary", e3);
                caughtException = e3;
            } catch (NotFoundException e4) {
                s_logger.debug("Job not found exception", e4);
                caughtException = e4;
            } catch (Exception e5) {
                s_logger.debug("Unknown exception caught", e5);
                caughtException = e5;
            } finally {
                // Status is logged only for jobs that were found, together with whatever exception
                // this token raised.
                if (job != null) {
                    s_jobLogger.logBackgroundJobStatus(job, BackgroundJobStatusLogger.BackgroundJobLoggingStatus.JobOverflowPromoted, promotionStartTimeInMs, job.getCreatedAt(), caughtException);
                }
                caughtException = null;
            }
        }
    }

    static final void updateFinishedTaskInfo_aroundBody28(BackgroundJobService backgroundJobService, Integer taskId, Integer resourceId, Task.ObjectType objectType, boolean updateFailureCount, boolean jobSucceeded, Integer failureCountThreshold, Date completedAtDate, JoinPoint jp) 
    {
        // A task that is not found is only logged at info level. No error is raised.
        Task task = backgroundJobService.getTask(taskId, resourceId, objectType);
        if (task != null) {
            if (updateFailureCount) {
                if (jobSucceeded) {
                    s_logger.debug("Resetting failure task counter");
                    // A success resets the failure streak to 0. A suspended task goes back to
                    // ACTIVE, and that state change is audited.
                    task.setConsecutiveFailureCount(Integer.valueOf(0));
                    // Transition to Active if suspended.
                    if (task.getState() == ITask.TaskState.SUSPENDED) {
                        s_logger.debug("Resuming task id={}", taskId);
                        task.setState(ITask.TaskState.ACTIVE);
                        ITask iTask = new com.elverel.domain.backgroundjobs.Task(task);
                        backgroundJobService.m_auditService.auditUpdateTaskState(null, iTask);
                    }
                } else {
                    Integer failureCount = task.getConsecutiveFailureCount();
                    // A missing failure count is treated as 0.
                    if (failureCount == null) {
                        failureCount = Integer.valueOf(0);
                    }
                    // The count stops at the threshold. For example, with a threshold of 5, a
                    // count of 5 stays 5 after another failure.
                    if (failureCount.intValue() < failureCountThreshold.intValue()) {
                        task.setConsecutiveFailureCount(Integer.valueOf(failureCount.intValue() + 1));
                    }
                }
            }
            // The last success time is set whenever the job succeeded and a date was given, even
            // when updateFailureCount is false.
            if (jobSucceeded && completedAtDate != null) {
                task.setLastSuccessCompletedAt(completedAtDate);
            }
        } else {
            String str = "Could not update task failure count and last success completedAt for task[id={}|resourceId={}]: not found.";
            Object[] objArr = new Object[2];
            objArr[0] = taskId == null ? "null" : taskId;
            objArr[1] = resourceId == null ? "null" : resourceId;
            s_logger.info(str, objArr);
        }
    }

    static final void updateFinishedTaskInfo_aroundBody30(BackgroundJobService backgroundJobService, Integer taskId, Integer resourceId, Task.ObjectType objectType, boolean updateFailureCount, boolean jobSucceeded, Integer failureCountThreshold, Date completedAtDate, JoinPoint jp) 
    {
        // Run the update inside the transaction aspect
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(backgroundJobService, new BackgroundJobService$AjcClosure29(new Object[]{backgroundJobService, taskId, resourceId, objectType, Conversions.booleanObject(updateFailureCount), Conversions.booleanObject(jobSucceeded), failureCountThreshold, completedAtDate, jp}), ajc$tjp_10);
    }

    static final Long calculateJobRank_aroundBody32(BackgroundJobService targetService, BackgroundJobService backgroundJobService, Integer priority, Date createdAt, BackgroundJobType jobType, Integer correlationId, JoinPoint jp) 
    {
        return backgroundJobService.calculateJobRank(priority, createdAt, jobType, correlationId);
    }
}
