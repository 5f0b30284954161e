/*
 * Presents one background job, with its optional task, as a REST response through getters computed
 * on each call. Status and elapsed times come from static helpers on the background job app
 * service, and type names and notes visibility come from the job type set. Timestamps are
 * formatted as ISO 8601. When the task is null, the task-based getters return null or an empty
 * string.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientBackgroundJobAppService;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.backgroundjobs.BackgroundJobTypeSet;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Date;

/**
 * Background Job REST response view model
 */

public class BackgroundJobViewModel {
    private final IBackgroundJob m_backgroundJob;
    private final ITask m_jobTask;

    public BackgroundJobViewModel(IBackgroundJob backgroundJob, ITask task) {
        m_backgroundJob = backgroundJob;
        m_jobTask = task;
    }

    public String getJobId() {
        return Integer.toString(m_backgroundJob.getId());
    }

    /**
     * Throws InvalidParameterException when the job type maps to no entry in the job type set, so
     * serialising a job of an unknown type fails instead of writing a blank type.
     */
    public String getTaskType() {

        BackgroundJobTypeSet jobTypeSet = BackgroundJobTypeSet.fromJobType(m_backgroundJob.getJobType());
        if (jobTypeSet == null)
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Unknown job type: " + m_backgroundJob.getJobTypeStr());

        return jobTypeSet.getName();
    }

    /**
     * The app service derives the status from both progress and finish code, not from either
     * alone.
     */
    public String getStatus() {
        return WebClientBackgroundJobAppService.getBackgroundJobStatus(m_backgroundJob.getProgress(), m_backgroundJob.getFinishCode());
    }

    public Integer getPriority() {
        return m_backgroundJob.getPriority();
    }

    /**
     * A missing creation time yields an empty string rather than null.
     */
    public String getJobRequestedTime() {
        if (m_backgroundJob.getCreatedAt() != null)
            return TimeFormats.ISO8601.formatDate(m_backgroundJob.getCreatedAt());
        else
            return "";
    }

    /**
     * Run time is measured from start to completion, in seconds, by the shared helper.
     */
    public long getCurrentRunTime() {
        return WebClientBackgroundJobAppService.getTimeDifferenceInSeconds(m_backgroundJob.getStartedAt(), m_backgroundJob.getCompletedAt());
    }

    /**
     * Time spent by the job in queue
     */
    public long getCurrentQueueTime() {

        // The start date is when the job left the queue
        Date exitQueueDate = m_backgroundJob.getStartedAt();

        // A cancelled job may have no start date;
        // use its completion date instead
        if (m_backgroundJob.getFinishCode() == IBackgroundJob.FinishCode.CANCEL && exitQueueDate == null)
            exitQueueDate = m_backgroundJob.getCompletedAt();

        // Measures from creation to the chosen exit date through the same seconds helper used for
        // run time.
        return WebClientBackgroundJobAppService.getTimeDifferenceInSeconds(m_backgroundJob.getCreatedAt(), exitQueueDate);
    }


    /**
     * Null when no task is linked, which keeps "no history" distinct from an average of zero.
     */
    public Integer getAverageRunTime() {
        if (m_jobTask != null) {
            return m_jobTask.getHistoricalRunTime();
        } else {
            return null;
        }
    }

    public Integer getAverageQueueTime() {
        if (m_jobTask != null) {
            return m_jobTask.getHistoricalQueueTime();
        } else {
            return null;
        }
    }

    public String getJobDescription() {
        BackgroundJobTypeSet jobTypeSet = BackgroundJobTypeSet.fromJobType(m_backgroundJob.getJobType());
        if (jobTypeSet == null)
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Unknown job type: " + m_backgroundJob.getJobTypeStr());

        // Notes appear only for job types that expose them; other types get an empty string even
        // when notes exist.
        return jobTypeSet.isNotesFieldExposed() ? m_backgroundJob.getNotes() : "";
    }

    public String getJobCompletedTime() {
        if (m_backgroundJob.getCompletedAt() != null)
            return TimeFormats.ISO8601.formatDate(m_backgroundJob.getCompletedAt());
        else
            return "";
    }

    /**
     * Empty string unless both a task and its last successful completion date are present.
     */
    public String getTaskLastSuccessTime() {
        if (m_jobTask != null && m_jobTask.getLastSuccessCompletedAt() != null) {
            return TimeFormats.ISO8601.formatDate(m_jobTask.getLastSuccessCompletedAt());
        } else {
            return "";
        }
    }

    public Boolean getOverflow() {
        return m_backgroundJob.isOverflow();
    }
}
