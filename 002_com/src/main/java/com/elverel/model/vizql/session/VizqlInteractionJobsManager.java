package com.elverel.model.vizql.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * Manages the session expiry jobs associated with a
 * {@link com.elverel.model.vizql.session.VizqlSessionJobParameters.JobType#EXPIRE}session
 * This manager object is owned by {@link VizqlSession} object
 *
 * NOTE: Do not modify this object elsewhere. This class is designed to be
 * executed by a singular thread
 */

public final class VizqlInteractionJobsManager
{
    private final VizqlSession m_session;

    /**
     * Holds one future per job type. If the params contain the same type twice, the later future
     * replaces the earlier one in the map.
     */
    private final Map<VizqlSessionJobParameters.JobType, ScheduledFuture<?>> m_scheduledJobs;

    private final VizqlSessionJobParameters[] m_jobParams;
    private final VizqlSessionHandler m_vizqlSessionHandler;

    VizqlInteractionJobsManager(VizqlSessionHandler vizqlSessionHandler,
                                VizqlSession session,
                                VizqlSessionJobParameters... jobParams)
    {
        this.m_vizqlSessionHandler = vizqlSessionHandler;
        this.m_session = session;
        this.m_scheduledJobs = new HashMap<VizqlSessionJobParameters.JobType, ScheduledFuture<?>>();
        this.m_jobParams = jobParams;

        // Only EXPIRE jobs are scheduled at construction. Other types are first scheduled on the
        // first defer().
        for (VizqlSessionJobParameters jobParameters : m_jobParams)
        {
            // Schedule a job only if it's type is EXPIRE, upon construction for
            // this type of session
            if (jobParameters.getType() == VizqlSessionJobParameters.JobType.EXPIRE)
            {
                VizqlSessionJob job = VizqlSessionJob.createJob(m_session,
                                                                m_vizqlSessionHandler,
                                                                jobParameters);
                this.m_scheduledJobs.put(VizqlSessionJobParameters.JobType.EXPIRE,
                                         m_vizqlSessionHandler.add(job));
            }
        }
    }

    /**
     * Cancels previously scheduled jobs for this session
     */
    public void cancel()
    {
        // Passing false lets jobs that are already running finish. The cancelled futures stay in
        // the map until defer() replaces them.
        m_scheduledJobs.forEach((k, v) -> v.cancel(false));
    }

    /**
     * This method schedules jobs that can be executed before expiration of the
     * session. This method should be called when the session is interacted with
     * by API calls.
     *
     */
    public void defer()

    {

        // First cancel previous jobs
        cancel();

        // Schedule new jobs
        for (VizqlSessionJobParameters jobParams : m_jobParams)
        {
            // A new job is created for every call, because a cancelled future cannot be
            // rescheduled.
            VizqlSessionJob job = VizqlSessionJob.createJob(m_session,
                                                            m_vizqlSessionHandler,
                                                            jobParams);

            // Only defer jobs that can be executed before expiration
            if (canBeExecutedBeforeExpiration(job))
            {
                m_scheduledJobs.put(jobParams.getType(),
                                    m_vizqlSessionHandler.add(job));
            }
        }

    }

    /**
     * @return true if the expiration job is cancelled
     */
    public boolean expirationJobCancelled()
    {
        // Requires EXPIRE params at construction; without them the lookup returns null and this
        // call throws.
        return this.m_scheduledJobs.get(VizqlSessionJobParameters.JobType.EXPIRE).isCancelled();
    }

    /**
     * @return true if the expiration job completed
     */
    public boolean expirationJobDone()
    {
        return this.m_scheduledJobs.get(VizqlSessionJobParameters.JobType.EXPIRE).isDone();
    }

    /**
     * This method checks if the job that accepts job params can be executed
     * before the session has been expired
     */
    private boolean canBeExecutedBeforeExpiration(VizqlSessionJob job)
    {
        // The expiration job itself is always rescheduled
        return (job.getParams().getType() == VizqlSessionJobParameters.JobType.EXPIRE) ? true :
                (
        // getDelayMilliseconds is used in the ordering of jobs,
        // so defer should not push a job after the expiration job

                job.getParams().getDelayMilliseconds() < VizqlSessionJob.getDefaultExpirySessionJobParams(
                                                                                                                     m_vizqlSessionHandler)
                                                                         .getDelayMilliseconds());

    }
}
