/*
 * Wraps an ExecutorService so that each command records one instrumentation sample before it is
 * handed to the pool.
 */
package com.elverel.model.workgroup.service;

import com.elverel.instrumentation.Instrumentation;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

// Samples the time elapsed since start before handing each command to the pool.
class TimedExecutor implements Executor {
    private final Date start;
    private final ExecutorService pool;

    TimedExecutor(Date start, ExecutorService pool)
    {

        this.start = start;
        this.pool = pool;
    }
    @Override
    public void execute(Runnable command) {
        final Date finish = new Date();
        // The sample is the milliseconds from the fixed start to this call: start at 1000 and
        // execute at 1250 records 250. It is taken at submission, so time spent waiting in the
        // pool is not included.
        Instrumentation.sample("service.scheduling.AllegroResponseTimeInMillis", finish.getTime()-start.getTime());
        this.pool.execute(command);
    }

}
