package com.elverel.model.vizql.service.publishing;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatasourcePublishingExecutor {
    protected Logger m_logger = LoggerFactory.getLogger(DatasourcePublishingExecutor.class);

    private final ExecutorService m_executorService;

    @Autowired
    public DatasourcePublishingExecutor(SiteContextDecorator siteContextDecorator) {
        // Each action runs on an unbounded cached thread pool, wrapped in SiteIsolationExecutor
        // with the injected decorator.
        this(new SiteIsolationExecutor(siteContextDecorator, Executors.newCachedThreadPool()));
    }

    /**
     * Package-private so another ExecutorService can be supplied directly instead of the
     * site-isolated pool.
     */
    DatasourcePublishingExecutor(ExecutorService executorService) {
        this.m_executorService = executorService;
    }

    /**
     * Executes action on a different thread and waits until completion
     *
     * @param action to be executed
     * @param timeout timeout for blocking the current thread
     * @param unit time unit
     * @param <V> return type for action
     * @return result of action execution
     * @throws Exception timeout, runtime exceptions
     */
    <V> V callOnDifferentThread(Callable<V> action, long timeout, TimeUnit unit) throws Exception {
        Future<V> future = m_executorService.submit(action);
        try {
            return future.get(timeout, unit);
        } catch (TimeoutException te) {
            // The timeout is logged in whole seconds, rounded down, so 1500 milliseconds is
            // reported as 1.
            m_logger.warn(String.format("Operation timed out after %d seconds", unit.toSeconds(timeout)));
            throw te;
        } catch (ExecutionException e) {
            m_logger.warn("Operation failed", e);
            // Rethrows the action's own exception instead of the ExecutionException wrapper, so
            // callers see the original type.
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
    }
}
