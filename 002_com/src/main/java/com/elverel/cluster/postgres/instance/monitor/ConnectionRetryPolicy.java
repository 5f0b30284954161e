package com.elverel.cluster.postgres.instance.monitor;

import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** A policy for executing actions that might not be immediately possible */
public class ConnectionRetryPolicy {
  private final long m_delay;
  private final long m_timeout;
  private final Supplier<Long> m_currentTimeProvider;
  /**
   * By default the retry loop never aborts early.
   */
  private Supplier<Exception> m_abortCheck = () -> null;

  /**
   * Create a policy given a delay in ms between each call
   *
   * @param timeout total timeout in ms for executing an action
   * @param retryDelay delay in ms between each attempt
   * @see #doWithRetry(Callable)
   */
  public ConnectionRetryPolicy(long timeout, long retryDelay) {
    this(timeout, retryDelay, System::currentTimeMillis);
  }

  @VisibleForTesting
  public ConnectionRetryPolicy(long timeout, long retryDelay, Supplier<Long> currentTimeProvider) {
    this.m_timeout = timeout;
    this.m_delay = retryDelay;
    this.m_currentTimeProvider = currentTimeProvider;
  }

  /**
   * Set an abort check to be executed each iteration. When this returns non-null, the returned
   * exception is thrown.
   *
   * @param abortCheck supplier of the exception to abort with, or null to continue
   * @return this policy
   */
  public ConnectionRetryPolicy withAbortCheck(Supplier<Exception> abortCheck) {
    this.m_abortCheck = abortCheck;
    return this;
  }

  /**
   * Run the provided callable until it returns a value or a certain amount time passes.
   *
   * @param connectionAttempt The callable to execute.
   * @return The callable's result.
   * @throws Exception If the policy's time budget is exceeded.
   */
  public Connection doWithRetry(Callable<Connection> connectionAttempt) throws Exception {
    // With a timeout of 0 or less the loop never runs, and throwing the still-null lastException
    // raises NullPointerException.
    Exception lastException = null;
    long start = m_currentTimeProvider.get();
    long elapsed = 0;
    while (elapsed < m_timeout) {
      // The abort check runs only before each attempt, not during an attempt or its sleep.
      checkAbort();
      // Try to connect to the given database.
      try {
        // Any returned value ends the loop, including null. start() relies on this, since its
        // callables return null on success.
        return connectionAttempt.call();
      } catch (Exception e) {
        // Save the last error.
        lastException = e;
        // Wait before trying again.
        if (m_delay > 0) {
          Thread.sleep(m_delay);
        }
        // Elapsed time is measured after the sleep, so an attempt starting just before the
        // deadline can overrun it. The total can exceed the timeout by one attempt plus one delay.
        elapsed = m_currentTimeProvider.get() - start;
      }
    }
    throw lastException;
  }

  /**
   * Checks if there is attempt to abort by running the {@link #m_abortCheck} and throws the
   * exception if {@link #m_abortCheck} returns non-null.
   *
   * @throws Exception if it is signaled to abort
   */
  void checkAbort() throws Exception {
    Exception exception = m_abortCheck.get();
    if (exception != null) {
      throw exception;
    }
  }
}
