package com.elverel.model.vizql.session;

import java.util.concurrent.ScheduledFuture;

/**
 * {@link IVizqlSessionJobPool} interface is provided to callers so they get
 * the capabilities to schedule jobs without caring about what the underlying
 * jobs pool implementation is. These methods act as contracts on how
 * different job pools should work.
 */
public interface IVizqlSessionJobPool
{

    /**
     * Schedules a job for execution.
     *
     * @return ScheduledFuture object which contains the handle for the job
     *         scheduled.
     */
    public ScheduledFuture<?> schedule(VizqlSessionJob job);

    /**
     * @return The count of jobs in the queue
     */
    public int getQueueSize();

    /**
     * Stops the pool. What happens to queued jobs and to later schedule calls is left to the
     * implementation.
     */
    public void shutdown();
}
