/*
 * Wraps another executor service so that each task runs in the site isolation state of the thread
 * that submitted it. Only execute adds behaviour: submit and invokeAll of AbstractExecutorService
 * pass their tasks through execute, and the lifecycle methods go straight to the delegate.
 */
package com.vallalor.siteisolation;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor service whose tasks run in the site isolation state of the thread that submitted them.
 */
public class SiteIsolationExecutor extends AbstractExecutorService {

    private final SiteContextDecorator m_siteContextDecorator;
    private final ExecutorService m_delegate;

    public SiteIsolationExecutor(SiteContextDecorator siteContextDecorator, ExecutorService delegate) {
        m_siteContextDecorator = Objects.requireNonNull(siteContextDecorator);
        m_delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public void execute(Runnable command) {
        // The state is captured here, on the submitting thread, not when the delegate later runs
        // the task.
        m_delegate.execute(m_siteContextDecorator.apply(command));
    }

    @Override
    public void shutdown() {
        m_delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // The tasks returned are the wrapped ones the delegate holds.
        return m_delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return m_delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return m_delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return m_delegate.awaitTermination(timeout, unit);
    }
}
