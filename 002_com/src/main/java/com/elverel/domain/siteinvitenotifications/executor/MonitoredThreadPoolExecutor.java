package com.elverel.domain.siteinvitenotifications.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that tells a monitor about itself before and after every task it runs.
 */
public class MonitoredThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Is told about the pool before each task and after it (with what the task threw, or null).
     */
    public interface IExecutorMonitoring {
        void monitorBefore(ThreadPoolExecutor executor);

        void monitorAfter(ThreadPoolExecutor executor, Throwable t);
    }

    private final IExecutorMonitoring m_monitoring;

    public MonitoredThreadPoolExecutor(IExecutorMonitoring monitoring, int corePoolSize, int maximumPoolSize,
                                       long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                       RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        m_monitoring = monitoring;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        m_monitoring.monitorBefore(this);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        m_monitoring.monitorAfter(this, t);
    }
}
