package com.elverel.model.workgroup.service;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.dao.IBackgroundJobCancelDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.BackgroundJob;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import java.util.Date;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BackgroundJobService implements IBackgroundJobService
{

    private final IBackgroundJobDao m_backgroundJobDao;

    private final IAppConfig m_app;

    private final ISiteService m_siteService;

    private final IBackgroundJobCancelDao m_backgroundJobCancelDao;

    private final ISchedulingService m_schedulingService;

    private final IAuthorizationService m_authorizationService;

    private static Logger s_logger = LoggerFactory.getLogger(BackgroundJobService.class);

    @Inject
    private IServerLicenseService m_serverLicenseService;

    @Override
    @Transactional
    public void setNote(int id, String notes)
    {
        BackgroundJob backgroundJob = findBackgroundJobOrFail(id);
        backgroundJob.setNotes(notes);
        backgroundJob.setUpdatedAt(new Date());
    }

    @Transactional
    @Override
    public void deleteOldCompletedJobs()
    {
        Integer daysOld = m_app.getInt("purge.jobs.retention_days");
        // Only exactly zero turns job purging off, while the cancel-request purge below treats any
        // value up to zero as off.
        if(daysOld == 0)
        {
            s_logger.info("Deleting old completed background jobs is configured off");
        }
        else
        {
            DateTime dt = new DateTime().minusDays(daysOld);
            int count = m_backgroundJobDao.deleteCompletedJobsCreatedBefore(dt.toDate());
            s_logger.info("Deleted " + count + " old completed background jobs");
        }

        Integer hoursOld = m_app.getInt("backgrounder.api.cancel_jobs.retention_hours");
        if(hoursOld <= 0)
        {
            s_logger.debug("Deleting old cancel job requests is configured to off");
        }
        else
        {
            Date dt = new DateTime().minusHours(hoursOld).toDate();
            s_logger.info("Deleting old cancel jobs created before " + dt);

            int count = m_backgroundJobCancelDao.deleteCancelRequestsCreatedBefore(dt);
            s_logger.info("Deleted " + count + " old cancel job requests");
        }
    }

    @Override
    @Transactional
    public void setProgressById(IAuthenticatedUser u, int jobId, int percentage)
    {
        // Only system admins and service process users may report progress.
        if (!u.isSystemAdmin() && !u.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system admin or service process user can set progress");
        }
        Preconditions.checkArgument(percentage >= 0, "percentage must be non-negative");
        // Progress set here is capped at 99 and, below, only ever moves upward, so late or
        // repeated reports cannot lower it.
        if (percentage > 99)
        {
            percentage = 99;
        }
        BackgroundJob jobEntity = findBackgroundJobOrFail(jobId);
        if (percentage > jobEntity.getProgress())
        {
            jobEntity.setProgress(percentage);
        }
    }

    @Transactional
    @Override
    public Long calculateJobRank(Integer priority, Date createdAt, BackgroundJobType jobType, Integer correlationId)
    {
        Integer averageJobRunTimeHeuristicsWeight;

        Date utc1970 = new Date(0); //01.01.1970 00:00:00
        // Creation time is cut into buckets of the configured width, so jobs created in the same
        // bucket are then ordered by type weight and run time. A 60000 ms width puts a job created
        // 120000 ms after the epoch in bucket 2.
        long dateHeuristic = (createdAt.getTime() - utc1970.getTime()) /
                m_app.getInt("backgrounder.sort_jobs_by_type_schedule_boundary_heuristics_milliSeconds");
        long jobTypeIdHeuristic = jobType.getJobTypeWeight();

        averageJobRunTimeHeuristicsWeight = 0;

        if (correlationId != null && jobType.updateTaskRunTime()){
            ITask extractTaskMetadata = null;
            try {
                extractTaskMetadata = m_schedulingService.findTaskById(correlationId);

            } catch (NotFoundException e) {
                s_logger.error("Task with Id: " + correlationId +"not found" + e);
                // A missing task yields no rank at all rather than a rank from defaults.
                return null;
            }
            averageJobRunTimeHeuristicsWeight = extractTaskMetadata.getHistoricalRunTime();
        }

        // The configured average run time is used when there is no task to consult or the task
        // reports no historical run time.
        if ((correlationId == null && jobType.updateTaskRunTime()) || averageJobRunTimeHeuristicsWeight == null)
        {
            averageJobRunTimeHeuristicsWeight = m_app.getInt(jobType.getAverageRunTimeHeuristicConfigurationName());
        }

        // priority, creation time batch, job type weight and run time packed into one sortable value
        long jobRank = ((long) priority << 48) +
                (dateHeuristic << 20) +
                (jobTypeIdHeuristic << 16) +
                averageJobRunTimeHeuristicsWeight;
        // Priority outranks creation bucket, which outranks type weight, then run time. Priority
        // 1, bucket 2, type weight 3 and run time 5 give 281474979004421.
        return jobRank;
    }
}
