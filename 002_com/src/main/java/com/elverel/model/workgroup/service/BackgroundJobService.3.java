package com.elverel.model.workgroup.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.JobsFilter;
import com.elverel.domain.backgroundjobs.OverflowQueueFullException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.model.workgroup.workers.WorkerRegistry;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/** Real implementation of {@link IBackgroundJobService}. */
@Service
public class BackgroundJobService implements IBackgroundJobService {
  private final IBackgroundJobDao m_backgroundJobDao;

  private final IAppConfig m_app;

  private final WorkerRegistry m_workerRegistry;

  private final IGlobalSettingService m_globalSettingService;

  /**
   * Log entries from this service appear under the BackgroundJob logger name.
   */
  private static Logger s_logger = LoggerFactory.getLogger(BackgroundJob.class);

  private List<String> m_vInstancesMaxQueueSizeOverrideSites;

  private ICrossSiteQueryHandler m_crossSiteQueryHandler;

  private IServerLicenseService m_serverLicenseService;

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.backgroundJob.queueJob")
  @Override
  public IBackgroundJob queueJob(IBackgroundJob job) {
    // These fields are required before any queue or overflow logic runs.
    Preconditions.checkNotNull(job.getJobType(), "jobType can't be null");
    Preconditions.checkNotNull(job.getJobName(), "jobName can't be null");
    Preconditions.checkNotNull(job.getArgs(), "args can't be null");
    Preconditions.checkNotNull(job.getSiteId(), "siteId can't be null");

    com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder builder =
        new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(job);

    // valueOf throws IllegalArgumentException if the stored job type name has no matching enum
    // constant.
    BackgroundJobType jobType = BackgroundJobType.valueOf(job.getJobType());

    String siteLuid = job.getSiteLuid();
    IBackgroundJob jobObj =
        checkExceedsOverflowQueueSizeLimit(
            builder,
            jobType,
            siteLuid,
            job.getSiteId());

    BackgroundJob savedJob = saveRemoteObjectToDb(jobObj);
    return wrapInRemoteObject(savedJob);
  }

  /**
   * Applies only when the vInstances feature is on or all on-premise governance defaults are set.
   * Otherwise the job is built unchanged, with no queue id and no overflow flag. When the queue is
   * full, the job is recorded as a failed, completed job before OverflowQueueFullException is
   * thrown, so the caller gets the exception rather than a job.
   */
  @VisibleForTesting
  protected IBackgroundJob checkExceedsOverflowQueueSizeLimit(
      com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder jobBuilder,
      BackgroundJobType jobType,
      String siteLuid,
      Integer jobSiteId) {
    if (m_app.getBool("backgrounder.vInstances_feature_enabled")
        || isOnPremiseGovernanceServerDefaultsSet()) {
      BackgroundJobQueueType queueType = jobType.getQueueType();

      Boolean overflowEnabled = m_app.getBool(queueType.getVInstancesEnabledConfig());

      // The queue id is set whenever the outer condition holds, even when overflow is disabled for
      // this queue type.
      jobBuilder.setQueueId(queueType.queueId());
      if (overflowEnabled) {
        int maxQueueSize = getMaxOverflowQueueSizeForSite(siteLuid);
        if (exceedsOverflowQueueSizeLimit(jobSiteId, queueType, maxQueueSize)) {
          String note =
              String.format(
                  "Job failed because it exceeded the max queue length %d. Try reducing the queue size or adding capacity, and then run again.",
                  maxQueueSize);
          IBackgroundJob job = jobBuilder.build();
          addFailedJobAsComplete(job, note, new Date());
          Instrumentation.meter("service.scheduling.overflowQueueMaxCapacityQueueFailure");
          throw new OverflowQueueFullException(
              String.format(
                  "Max overflow queue length [%d] for site[%s] reached, recording job skipped with error",
                  maxQueueSize, siteLuid));
        } else {
          jobBuilder.setOverflow(true);
        }
      }
    }
    return jobBuilder.build();
  }

  protected boolean exceedsOverflowQueueSizeLimit(
      int siteId, BackgroundJobQueueType queueType, int maxQueueSize) {
    // Math.toIntExact throws ArithmeticException if the DAO count does not fit in an int.
    int overFlowQueueSize =
        Math.toIntExact(
            m_backgroundJobDao.countOverflowQueueJobsBySiteIdAndQueueId(siteId, queueType));
    // The limit is inclusive. With a max of 10 and 10 overflow jobs already counted for the site
    // and queue, the new job is rejected. A max of 0 rejects every job on that queue.
    return overFlowQueueSize >= maxQueueSize;
  }

  protected int getMaxOverflowQueueSizeForSite(String siteLuid) {
    // Sites listed by LUID read the override limit key; every other site reads the default key.
    if (m_vInstancesMaxQueueSizeOverrideSites.contains(siteLuid)) {
      return m_app.getInt("backgrounder.vInstances_max_overflow_queue_size_Override");
    }

    return m_app.getInt("backgrounder.vInstances_max_overflow_queue_size");
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Instrumented("service.backgroundJob.queueJobById")
  @Override
  public IBackgroundJob queueJob(IAuthenticatedUser authUser, int taskId) {
    // The permission check is based on the job type's required instance. The job is then queued
    // again through queueJob(IBackgroundJob), so the precondition and overflow-limit checks apply
    // to it too.
    BackgroundJob job = findBackgroundJobOrFail(taskId);

    BackgroundJobType jobType = BackgroundJobType.valueOf(job.getJobType());
    checkPermission(authUser, jobType.getInstanceRequired());

    return queueJob(wrapInRemoteObject(job));
  }

  /**
   * True only when the license enables on-premise governance and all four governance settings are
   * present. A missing setting reads as null here and makes the whole check false.
   */
  private boolean isOnPremiseGovernanceServerDefaultsSet() {
    String extractConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, null);
    String flowConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, null);
    String subscriptionConcurrencyLimit =
        m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, null);
    String runTimeLimit = m_globalSettingService.getString(GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, null);
    return m_serverLicenseService.hasOnPremiseGovernanceEnabled()
        && extractConcurrencyLimit != null
        && flowConcurrencyLimit != null
        && subscriptionConcurrencyLimit != null
        && runTimeLimit != null;
  }

  @Override
  public IBackgroundJob addFailedJobAsComplete(IBackgroundJob job, String notes, Date startTime) {
    Preconditions.checkNotNull(job);
    com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder builder =
        new com.elverel.domain.backgroundjobs.BackgroundJob.BackgroundJobBuilder(job)
            .setFinishCode(IBackgroundJob.FinishCode.ERROR)
            .setProgress(100)
            .setStartedAt(startTime)
            .setCompletedAt(new Date())
            .addNote(notes);
    // This condition checks only the license, not the four governance settings that
    // checkExceedsOverflowQueueSizeLimit also requires. The failed record keeps the job's queue id
    // and has its overflow flag cleared.
    if (m_app.getBool("backgrounder.vInstances_feature_enabled")
        || m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      builder.setQueueId(job.getQueueId());
      builder.setOverflow(false);
    }
    job = builder.build();
    BackgroundJob savedJob = saveRemoteObjectToDb(job);
    Instrumentation.meter("service.backgroundJob.jobFailed");
    return wrapInRemoteObject(savedJob);
  }

  @Override
  public int cleanupCrashedJobs(Date currentTime) {
    int numJobsCleanedUp = 0;
    int maxStalenessSeconds = m_app.getInt("backgrounder.job_max_staleness_seconds");

    // Calculate oldest heartbeat we'll tolerate.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(currentTime);
    // Example: with a staleness of 300 seconds and a currentTime of 12:00:00, the cutoff is
    // 11:55:00, and in-progress jobs last updated before it are treated as crashed.
    calendar.add(Calendar.SECOND, -maxStalenessSeconds);
    Date lastHeartbeatCutoff = calendar.getTime();

    // Clean up any job whose last heartbeat was too long ago. That is, the updateAt field is too stale for job in progress
    // state.
    List<BackgroundJob> inactiveJobs = m_backgroundJobDao.findInProgressJobsUpdatedBefore(lastHeartbeatCutoff);
    s_logger.info(String.format("Detected %d jobs to cleanup", inactiveJobs.size()));
    for (BackgroundJob crashedJob : inactiveJobs) {
      // Each job is handled on its own. A failure is logged and the loop moves on, and only jobs
      // cleaned up without an exception are counted.
      try {
        // The lease is ended before the job is re-enqueued or failed.
        terminateLease(crashedJob);
        reEnqueueOrFail(crashedJob.getId());
        numJobsCleanedUp++;

        s_logger.info(String.format("Cleaned up crashed job %d '%s' where last heartbeat (%s) greater than %d seconds old",
            crashedJob.getId(),
            crashedJob.getJobName(),
            crashedJob.getUpdatedAt().toString(),
            maxStalenessSeconds));
      } catch (Exception e) {
        s_logger.info(String.format("Cannot clean up background job id = [%d].", crashedJob.getId()), e);
      }
    }

    s_logger.info(String.format("Cleaned up %d jobs", numJobsCleanedUp));
    return numJobsCleanedUp;
  }

  /**
   * Re-enqueues a crashed job, or fails it once it has been retried too often.
   *
   * @param jobId ID for job to pick up
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void reEnqueueOrFail(int jobId) {
    // The job is reloaded by id with findByIdForUpdate instead of reusing the entity from the
    // cleanup list.
    BackgroundJob crashedJob = (BackgroundJob) m_backgroundJobDao.findByIdForUpdate(jobId);
    int numRetries = crashedJob.getNumRetries();

    // If this job has been attempted too many times, just give up and mark the job as done.
    int maxAttempts = m_app.getInt("backgrounder.job_crash_cleanup_max_attempts");
    // Example with maxAttempts of 3: numRetries 0, 1 and 2 re-enqueue as "Retry 1 of 3" through
    // "Retry 3 of 3", and numRetries 3 fails the job. A max of 0 fails a crashed job on its first
    // cleanup.
    if (numRetries >= maxAttempts) {
      s_logger.info(String.format("Kill crashed job %d '%s' after %d tries", crashedJob.getId(), crashedJob.getJobName(),
              numRetries));
      completeJobFailure(crashedJob.getId(),
          String.format("Job failed %d times and will not be retried.", numRetries),
          new Date());
      sendFailureNotificationForCrashJobCleanup(crashedJob);
    } else {
      // Re-enqueue.
      enqueueJob(crashedJob, new Date(), String.format("Job failed to complete. Retry %d of %d",
          numRetries + 1,
          maxAttempts));
    }
  }

  /**
   * The worker notification runs through the cross-site query handler. Any exception is logged and
   * swallowed, so a failed notification does not undo the job failure already recorded.
   */
  private void sendFailureNotificationForCrashJobCleanup(BackgroundJob crashedJob) {
    AbstractWorker abstractWorker = m_workerRegistry.getWorker(crashedJob.getJobType());
    List<?> crashedJobArgs = crashedJob.getArgs();
    try {
      m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
          "Crashed bg jobs cleanup",
          () -> abstractWorker.sendNotificationOnFailure(new Object[]{crashedJobArgs}));
    } catch (Exception e) {
      s_logger.info("Send notification for crashed job failed", e);
    }
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void addNote(Integer jobId, String note) {
    final BackgroundJob job = (BackgroundJob) m_backgroundJobDao.findByIdForUpdate(jobId);
    job.addNote(note);
    m_backgroundJobDao.save(job);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void setNote(int jobId, String note) {
    BackgroundJob job = (BackgroundJob) m_backgroundJobDao.findByIdForUpdate(jobId);
    job.setNote(note);
    m_backgroundJobDao.save(job);
  }

  @Override
  public IBackgroundJob findNextPendingJobAndRecordJobInProgress(
      JobsFilter jobsFilter, String backgrounderId, String workerId) {
    BackgroundJob savedJob;
    try {
      savedJob =
          findNextPendingJobAndRecordJobInProgressTxn(jobsFilter, backgrounderId, workerId);
    } catch (Exception e) {
      s_logger.warn("error in findNextPendingJobAndRecordJobInProgressTxn", e);
      throw e;
    }

    // Instrumentation runs after the pick-up step returns. savedJob is null when no job matched
    // the filter.
    instrumentJobInProgressEvent(savedJob);

    return wrapInRemoteObject(savedJob);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
  public BackgroundJob findNextPendingJobAndRecordJobInProgressTxn(
      JobsFilter jobsFilter, String backgrounderId, String workerId) {
    // Takes the first job the DAO returns for the filter, stamps it with the picker host, picker
    // process and start time, and saves it. Returns null when the list is null or empty.
    List<BackgroundJob> jobs = m_backgroundJobDao.jobsToPickUp(jobsFilter);
    if (jobs != null && !jobs.isEmpty()) {
      final BackgroundJob job = jobs.iterator().next();
      job.setJobPickerHost(backgrounderId);
      job.setJobPickerProcessName(workerId);
      job.setStartedAt(new Date());
      m_backgroundJobDao.save(job);
      return job;
    }
    return null;
  }

  @Override
  public IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object... args) {
    Preconditions.checkNotNull(jobType, "jobType can't be null");
    return wrapInRemoteObject(
        m_backgroundJobDao.findLastJobByTypeAndArgs(jobType.getJobType(), args));
  }

  @Override
  public IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object... args) {
    Preconditions.checkNotNull(jobType, "jobType can't be null");
    return wrapInRemoteObject(
        m_backgroundJobDao.findLastCompletedJobByTypeFinishCodeAndArgs(
            jobType.getJobType(), IBackgroundJob.FinishCode.ERROR, args));
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void deleteOldCompletedJobs() {
    int retentionHours = m_app.getInt("backgrounder.job_retention_hours");
    DateTime dt = new DateTime();
    // Example: with a retention of 72 hours, jobs completed more than 72 hours before now are
    // deleted.
    m_backgroundJobDao.deleteJobsCompletedBefore(dt.minusHours(retentionHours).toDate());
  }

  /**
   * Cancels any job in overflow queue for longer than the configured time
   * @param cancellerUserId ID of user who we should mark as having cancelled the job/tasks.
   */
  @Override
  public void cancelOldOverflowQueueJobs(Integer cancellerUserId) {
    if (!m_app.getBool("backgrounder.vInstances_feature_enabled")
        && !m_serverLicenseService.hasOnPremiseGovernanceEnabled()) {
      s_logger.info("vInstances not enabled, not cancelling old overflow queue jobs ");
      return;
    }

    int jobsCancelledCount = 0;
    Integer hoursOld = m_app.getInt("backgrounder.overflow_queue_retention_hours");
    // A value of 0 turns cancelling off.
    if (hoursOld == null || hoursOld == 0) {
      s_logger.info("Cancelling old overflow queue jobs is configured off");
    } else {
      DateTime dt = new DateTime();
      dt = dt.minusHours(hoursOld);
      String note = String.format("Job exceeded the max time %d hours allowed in Overflow Queue ", hoursOld);
      List<BackgroundJob> jobsToBeCancelled = m_backgroundJobDao.findOverflowJobsCreatedBefore(dt.toDate());
      if (jobsToBeCancelled == null || jobsToBeCancelled.isEmpty()) {
        s_logger.info(String.format("There are no jobs older than %d hours in overflow queue", hoursOld));
        // This early return skips the overflowJobTimeOut sample below. The "configured off" path
        // still records a sample of 0.
        return;
      }
      for (BackgroundJob job : jobsToBeCancelled) {
        try {
          cancelJobWithNote(job, cancellerUserId, note);
          jobsCancelledCount++;
          s_logger.info("Cancelled old overflow queue job with id " + job.getLuidUUID());
        } catch (JobCompleteException ex) {
          // Job already completed; nothing to cancel.
        } catch (Exception e) {
          s_logger.warn(String.format("Failed to cancel job id = [%s]. Error message: %s.", job.getLuidUUID(), e.getMessage()));
          Instrumentation.meter("service.scheduling.cancelOldOverflowJobFailed");
        }
      }
    }
    Instrumentation.sample("service.scheduling.overflowJobTimeOut", jobsCancelledCount);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setProgressById(
          IAuthenticatedUser user,
          int jobId,
          int percentage) {
    // The first lookup gives NotFoundException and the permission check. The row is then fetched
    // again for update before the progress is set.
    BackgroundJob job = findBackgroundJobOrFail(jobId);

    BackgroundJobType jobType = BackgroundJobType.valueOf(job.getJobType());
    checkPermission(user, jobType.getInstanceRequired());

    setProgress((BackgroundJob) m_backgroundJobDao.findByIdForUpdate(jobId), percentage);
  }

  private BackgroundJob findBackgroundJobOrFail(int jobId) {
    BackgroundJob entity = (BackgroundJob) m_backgroundJobDao.findById(jobId);
    if (entity == null) {
      throw new NotFoundException(
              CommonErrorCode.BACKGROUND_JOB_NOT_FOUND,
              "Background job id = " + jobId + " cannot be found");
    }
    return entity;
  }

}
