package com.elverel.model.workgroup.service;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.dao.IBackgroundJobCancelDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.utils.LUIDValidator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BackgroundJobService implements IBackgroundJobService {

    private final IBackgroundJobDao m_backgroundJobDao;
    private final IBackgroundJobCancelDao m_backgroundJobCancelDao;

    private static Logger s_logger;

    /**
     * Records a cancellation request for the job, unless the job is already marked for cancel.
     */
    @Transactional
    void updateBackgroundJobCancelTable(
            BackgroundJob job,
            Integer cancellerUserId,
            String cancellationReason,
            List<Integer> usersToNotify
    ) {
        BackgroundJobCancelEntity existingCancelledJob = m_backgroundJobCancelDao.findByBackgroundJobId(job.getId());

        // A second cancel request keeps the first request's reason, canceller and notify list
        // rather than overwriting them.
        if (existingCancelledJob != null) {
            s_logger.info("Job {} already marked for cancel. Not remarking.", job.getId());
            return;
        }

        final BackgroundJobCancelEntity cancelJob = new BackgroundJobCancelEntity()
            .setBackgroundJobId(job.getId())
            .setCancellationReason(cancellationReason)
            .setUsersToNotify(usersToNotify)
            .setUserId(cancellerUserId);

        m_backgroundJobCancelDao.persist(cancelJob);
    }

    /**
     * Move the job that has been overflowed back to the primary queue
     *
     * @param siteId the site id
     * @param jobLuid the job luid
     * @return true if the job is moved to the primary queue, false otherwise
     */
    @Transactional
    @Override
    public boolean moveJobToPrimaryQueue(Integer siteId, String jobLuid) {
        // An unparseable LUID is reported as not found, the same as an unknown job.
        UUID jobLuidUUID = LUIDValidator.parseLuid(jobLuid);
        if (jobLuidUUID == null) {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found.");
        }
        BackgroundJob job = m_backgroundJobDao.findBySiteIdAndLuid(siteId, jobLuidUUID);
        if (job == null) {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found for site " + siteId);
        }

        // Jobs already out of overflow are left untouched and report false, so repeated calls make
        // no change.
        if (!job.isOverflow()) {
            s_logger.debug(String.format("Job %d has already been promoted to primary queue", job.getId()));
            return false;
        }

        // A job that reached 100 while still flagged overflow has finished, so it is not promoted;
        // its lease is ended instead and the result is still false.
        if (job.getProgress() == 100) {
            s_logger.debug(String.format(
                    "Job %d has already been promoted and completed. terminating the lease so there isn't a hanging lease.",
                    job.getId()
            ));

            terminateLease(job);
            return false;
        }

        s_logger.info(String.format("Promoting job %d to primary queue. Job initially enqueued at %tc", job.getId(), job.getCreatedAt()));
        job.setOverflow(false);
        // Updated and promoted times share one instant, and the same instant ends the overflow
        // duration.
        final Date now = new Date();
        job.setUpdatedAt(now);
        job.setPromotedAt(now);
        // Whole minutes from enqueue to promotion, truncated by integer division; for example,
        // 150,000 ms gives 2.
        final long minutesInOverflowQueue = ((now.getTime() - job.getCreatedAt().getTime()) / (60 * 1000));

        Instrumentation.sample("service.backgroundJob.overflowQueueMinutes." + job.getJobTypeStr(), minutesInOverflowQueue);
        return true;
    }

    /**
     * Cancels all incomplete background jobs of the given type whose title matches the target name
     * and whose object id matches the target id.
     *
     * @return the number of jobs that were cancelled
     */

    @Transactional
    @Override
    public int cancelIncompleteBackgroundJobs(
        IAuthenticatedUser authUser,
        int targetId,
        String targetName,
        ITask.TargetType targetType,
        Consumer callback,
        BackgroundJobType jobType,
        Set<Integer> usersToNotify
    ) {

        List<BackgroundJob> incompleteJobs = m_backgroundJobDao
            .findIncompleteJobsWithTitle(authUser.getSiteId(), targetName, targetType.name(), jobType)
            .stream()
            // filter by object id
            .filter(x -> ((Integer) x.getArgs().get(1)).intValue() == targetId)
            .collect(Collectors.toList());
        // The list follows the set's iteration order.
        ArrayList<Integer> usersToNotifyList = new ArrayList<>(usersToNotify);
        s_logger.info(String.format(
            "Cancelling background job for type %s, type: %s, id: %s, job size: %s",
            jobType.name(),
            targetType.name(),
            targetId,
            incompleteJobs.size()
        ));
        incompleteJobs.forEach(x -> _lambda$cancelIncompleteBackgroundJobs$7(authUser, usersToNotifyList, callback, x));
        // Counts every matched job, whatever the per-job cancel step does.
        return incompleteJobs.size();
    }
}
