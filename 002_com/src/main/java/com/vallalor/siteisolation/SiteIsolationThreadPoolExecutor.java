/*
 * A ThreadPoolExecutor that wraps each task before queueing it, so the task runs in the site
 * isolation state of its submitter; submit goes through execute, so it is covered too.
 */
package com.vallalor.siteisolation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose tasks run in the site isolation state of the thread that submitted them.
 */
public class SiteIsolationThreadPoolExecutor extends ThreadPoolExecutor {

    private final SiteContextDecorator m_siteContextDecorator;

    public SiteIsolationThreadPoolExecutor(SiteContextDecorator siteContextDecorator, int corePoolSize,
                                           int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                           BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        m_siteContextDecorator = siteContextDecorator;
    }

    @Override
    public void execute(Runnable command) {
        // Wrapping happens before super.execute, so queued tasks carry the state captured now, and
        // each pool thread gets its own state back after each task.
        super.execute(m_siteContextDecorator.apply(command));
    }
}
