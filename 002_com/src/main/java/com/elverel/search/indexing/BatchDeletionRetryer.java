/*
 * Runs a callable under Failsafe and retries it only when it fails with a cause that is a
 * ContentExplorationResponseException carrying HTTP status 409. On each retry, the given message
 * is logged as a warning together with the failure.
 */
package com.elverel.search.indexing;

import com.vallalor.contentexploration.client.exception.ContentExplorationResponseException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.SyncFailsafe;
import net.jodah.failsafe.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatchDeletionRetryer
{
    /**
     * Only the cause is checked, so a 409 is retried only when it arrives wrapped in another
     * exception.
     */
    private final static Predicate<Throwable> CRASS_HTTP_409 = t -> t.getCause() instanceof ContentExplorationResponseException
                    && ((ContentExplorationResponseException)t.getCause()).getResponseStatus() == 409;

    /**
     * Allows up to 5 retries, six attempts in all, with delays starting at 200 ms and growing up
     * to a 1600 ms ceiling.
     */
    private final static RetryPolicy DELETE_CONFLICT_RETRY_POLICY = new RetryPolicy()
                                                                    .retryOn(CRASS_HTTP_409)
                                                                    .withMaxRetries(5)
                                                                    .withBackoff(200, 1600, TimeUnit.MILLISECONDS);
    private final Logger m_logger = LoggerFactory.getLogger(BatchDeletionRetryer.class);

    void call(Callable<Void> callable, String onRetryMessage)
    {
        ((SyncFailsafe)Failsafe.with(DELETE_CONFLICT_RETRY_POLICY)
                .onRetry(t -> m_logger.warn(onRetryMessage, t)))
                .get(callable);
    }
}
