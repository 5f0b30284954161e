/*
 * Polls a list of readiness checks until every one passes or the retries run out, sleeping a fixed
 * time between rounds. A checker that throws a runtime exception counts as not ready for that
 * round. An interrupt during the sleep ends the wait with false.
 */
package com.elverel.core.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Waits for the services this process depends on. */
public final class DependentServiceChecker
{
    private static final Logger s_logger = LoggerFactory.getLogger(DependentServiceChecker.class);

    private DependentServiceChecker()
    {
    }

    /**
     * Asks every checker, and again after the wait while any is not ready, up to the number of
     * retries.
     *
     * @return whether all were ready
     */
    public static boolean waitForServices(List<IServiceChecker> checkers, int numberOfRetries, long millisToWait)
    {
        // At most numberOfRetries + 1 rounds run. With 2 retries, attempts 0, 1 and 2 ask the
        // checkers, and a failing attempt 2 returns false without a further sleep. A negative
        // count allows one round only.
        for (int attempt = 0; ; attempt++)
        {
            boolean allReady = true;
            // Every checker is asked in each round, even after one has failed, so the log names
            // all that are not ready. An empty list makes the first round succeed.
            for (IServiceChecker checker : checkers)
            {
                boolean ready;
                try
                {
                    ready = checker.isReady();
                }
                catch (RuntimeException e)
                {
                    // A throwing checker is treated like one that answered not ready, so the
                    // exception leads to a retry instead of ending the wait.
                    s_logger.debug("{} failed: {}", checker.getClass().getSimpleName(), e.getMessage());
                    ready = false;
                }
                if (!ready)
                {
                    s_logger.info("{} is not ready (attempt {})", checker.getClass().getSimpleName(), attempt + 1);
                    allReady = false;
                }
            }
            if (allReady)
            {
                return true;
            }
            if (attempt >= numberOfRetries)
            {
                return false;
            }
            try
            {
                Thread.sleep(millisToWait);
            }
            catch (InterruptedException e)
            {
                // Sleep clears the interrupt flag, so it is set again here for the caller to see,
                // and the wait gives up as if the retries had run out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
