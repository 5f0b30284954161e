package com.elverel.licensingasaservice.grpcclients;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.microservices.status.client.RemoteDeadlineExceededException;
import com.vallalor.microservices.status.client.RemoteUnavailableException;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.elverel.license.dll.NoLicenseException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a callable, retrying listed transient failures with exponential backoff, bounded by a retry
 * count and optionally an elapsed-time limit.
 */
public class RetryClient<T> {
  static final Logger LOGGER = LoggerFactory.getLogger(RetryClient.class);
  static final int INDICATE_NO_TIMEOUT_USED = 0;
  static final float JITTER_FACTOR = 0.5f;

  private static final int BASE_BACKOFF_TIME_MS = 1000; // 1 second
  private static final int DEFAULT_NO_RETRIES = 0;
  private static final long DEFAULT_NO_TIMEOUT_BEING_USED = 0L;

  private final int m_maxRetries;
  private final long m_timeoutMs;

  public RetryClient() {
    this(DEFAULT_NO_RETRIES, DEFAULT_NO_TIMEOUT_BEING_USED);
  }

  public RetryClient(int maxRetries) {
    this(maxRetries, DEFAULT_NO_TIMEOUT_BEING_USED);
  }

  public RetryClient(long timeoutMs) {
    this(DEFAULT_NO_RETRIES, timeoutMs);
  }

  /**
   * Negative retry counts become 0 (no retries), and a timeout of 0 or less means no timeout.
   */
  public RetryClient(int maxRetries, long timeoutMs) {
    m_maxRetries = maxRetries > 0 ? maxRetries : 0;
    m_timeoutMs = timeoutMs > 0L ? timeoutMs : DEFAULT_NO_TIMEOUT_BEING_USED;
  }

  /**
   * Specific type of IllegalStateException which callers can expect when the underlying stub is in a bad state and needs to be rebuilt.
   */
  static class GrpcClientBadStateException extends IllegalStateException {
    private static final String EXCEPTION_MESSAGE = "When the caller receives this Exception,  the caller should recreate the grpc client and retry the call.";

    public GrpcClientBadStateException(Throwable cause) {
      super(EXCEPTION_MESSAGE, cause);
    }

    public GrpcClientBadStateException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  @SafeVarargs
  public final T call(Callable<T> callable, Class<? extends Exception>... expectedAppExceptions) {
    long startTimeMs = System.currentTimeMillis();
    // Expected exceptions match by exact class, so subclasses of a listed type are not treated as
    // expected.
    Set<Class<?>> expectedAppExceptionSet = Arrays.asList(expectedAppExceptions).stream().collect(Collectors.toSet());
    int retryAttempt = 0;
    while (true) {
      try {
        return callable.call();
      } catch (IllegalStateException iste) {
        throw new GrpcClientBadStateException(iste); // Caller/owner of GRPC stub needs to rebuild stub
      } catch (Exception e) {
        LOGGER.info("Logging Initial General Exception caught in Licensing gRPC RetryClient architecture.", e);
        // Is the caught exception an Application expected exception?
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
          if (expectedAppExceptionSet.contains(cause.getClass())) {
            throw new ExpectedApplicationException(cause);
          }
        }
        // If we have a list of retry-able exceptions and the caught exception is not in that list, we do not want to retry. Bail!
        if (m_retryExceptionClasses.size() > 0 && !m_retryExceptionClasses.stream().anyMatch(f -> f.isInstance(e))) {
          LOGGER.info("Non-retryable exception occurred so not retrying. Exception details", e);
          throwNoRetriesAllowedException(e);
        }
        // No sleep with zero retries, so the caller gets a failure at once even when a timeout is
        // set.
        if (m_maxRetries == 0) {
          // if the caller's specified maxRetries is zero, but *this* retryClient specified timeout never executes,
          // we should handle this scenario immediately rather than sleeping with exponential backoff timing and then be handled by the timeout code below
          throwNoRetriesAllowedException(e);
        } else if (retryAttempt >= m_maxRetries) {
          // if the retryClient's specified maxRetries is a *m_maxRetries* greater than zero then we have exceeded that number of retries and we'll bail (immediately)
          throwRetriesExceedExceptionWithCause(m_maxRetries, e);
        }
        // The timeout is checked only after sleeping, so a call can run past the limit by up to
        // one backoff delay before failing.
        sleepMillis(generateExponentialDelayWithMaxDelay(retryAttempt));
        boolean timeoutInEffect = m_timeoutMs > DEFAULT_NO_TIMEOUT_BEING_USED;
        if (timeoutInEffect) {
          throwTimeoutExceptionIfTimeoutExceeded(m_timeoutMs, startTimeMs, e, retryAttempt);
        }
        retryAttempt++;
        LOGGER.warn("Retrying number " + (retryAttempt) + " being attempted.");
      } // end of catch
    } // end of while
  } // end of call()

  /**
   * Caps the base delay at 2^6 * 1000 = 64000 ms, reached from attempt 6 onward.
   */
  private static final int MAX_DELAY_EXPONENT = 6; // 2^6 is max delay

  @VisibleForTesting
  static long generateExponentialDelayWithMaxDelay(int exponent) {
    // A negative exponent is not capped, so it gives a sub-second base delay.
    int cappedExponent = exponent < MAX_DELAY_EXPONENT ? exponent : MAX_DELAY_EXPONENT;
    Random random = new Random();
    // Adds 0 to 500 ms of jitter. For example, attempt 0 sleeps 1000 to 1500 ms, attempt 3 sleeps
    // 8000 to 8500 ms, and attempt 6 or later sleeps 64000 to 64500 ms.
    double jitterMs = random.nextDouble() * JITTER_FACTOR * BASE_BACKOFF_TIME_MS;
    return Math.round(BASE_BACKOFF_TIME_MS * Math.pow(2, cappedExponent) + jitterMs);
  }

  /**
   * Specified exceptions which indicate to the retry client that the request should be retried.
   */
  private final List<Class<?>> m_retryExceptionClasses = List.of(
      RemoteDeadlineExceededException.class,
      ServiceDeadlineExceededException.class,
      RemoteUnavailableException.class,
      ServiceUnavailableException.class,
      IllegalStateException.class);

  private void throwNoRetriesAllowedException(Exception e) {
    String errorMessage = "Method call failed and zero retries were specified"
        + "so no retries were attempted";
    LOGGER.warn(errorMessage, e);
    throw new NoRetriesAllowedException(e);
  }

  private void throwRetriesExceedExceptionWithCause(int maxRetries, Exception cause) {
    String errorMessage = "Request failed after " + maxRetries + " retries."
        + " The last exception thrown during retries was ";
    LOGGER.warn(errorMessage, cause);
    throw new RetriesExceededException(errorMessage, cause);
  }

  private void throwTimeoutExceptionIfTimeoutExceeded(long timeoutMs, long startTimeMs, Throwable cause, int retryCount) {
    long timeSpentMakingAttemptsMs = System.currentTimeMillis() - startTimeMs;
    // This grows only half a millisecond per retry. For example, retryCount 3 gives round(1.5) = 2
    // ms.
    int timeoutJitterFactorMs = Math.round(JITTER_FACTOR * retryCount);
    int timeoutFudgeMs = 500;
    // Fails only when the elapsed time strictly exceeds the timeout plus about 500 ms of slack.
    boolean timeoutExceeded = timeSpentMakingAttemptsMs > timeoutMs + timeoutJitterFactorMs + timeoutFudgeMs;
    if (timeoutExceeded) {
      String errorMessage = "Request failed after reaching the max timeout of " + timeoutMs + "ms."
          + " Total attempts took " + timeSpentMakingAttemptsMs
          + ". The last exception thrown during retries was ";
      LOGGER.warn(errorMessage, cause);
      throw new TimeoutExceededException(errorMessage, cause);
    }
  }

  public static void sleepMillis(long timeToSleepMs) {
    try {
      LOGGER.warn("Sleeping " + timeToSleepMs + "ms before trying attempt ");
      Thread.sleep(timeToSleepMs);
    } catch (InterruptedException threadException) {
      // Interruption during the backoff surfaces as an unchecked TableauRuntimeException, which is
      // not a RetryClientException.
      throw new TableauRuntimeException(new ServerStatusInfo(
          new TableauErrorCode(0x3FADB191),
          TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN), threadException);
    }
  }

  public static class RetryClientException extends RuntimeException {
    public RetryClientException(String message, Throwable cause) {
      super(message, cause);
    }

    public RetryClientException(String message) {
      super(message);
    }

    public RetryClientException(Throwable cause) {
      super(cause);
    }
  }

  public static class ExpectedApplicationException extends RetryClientException {
    public ExpectedApplicationException(Throwable cause) {
      super(cause);
    }
  }

  public static class RetriesExceededException extends RetryClientException {
    public RetriesExceededException(String message, Throwable cause) {
      super(message, cause);
    }

    public RetriesExceededException(String message) {
      super(message);
    }
  }

  public static class NoRetriesAllowedException extends RetryClientException {
    private static final String NO_RETRIES_ALLOWED_MESSAGE =
        "An unexpected exception was encountered available through getCause()."
            + " The retryCount was set to zero, so no retries will be attempted or are allowed.";

    public NoRetriesAllowedException(Throwable cause) {
      super(NO_RETRIES_ALLOWED_MESSAGE, cause);
    }

    public NoRetriesAllowedException(String message) {
      super(message);
    }
  }

  public static class TimeoutExceededException extends RetryClientException {
    public TimeoutExceededException(String message, Throwable cause) {
      super(message, cause);
    }

    public TimeoutExceededException(String message) {
      super(message);
    }
  }

  /**
   * Basic logic of this function is the following:
   * <br>
   * <ul>
   * <li>try the method</li>
   * <li>if an exception is encountered, check if it is an expected application exception. and if so, throws NoLicenseException</li>
   * <li>Else if the exception is not in the Retry set, then rethrow with NoRetriesAllowedException</li>
   * <li>Else if the client did not enable retries,  then throws NoRetriesAllowedException</li>
   * <li>Else if the maximum number of retries have been exceeded, then throws RetriesExceededException</li>
   * </ul>
   */
  public static <T> T executeAndHandleUnavailableService(RetryClient<T> retryClient, Callable<T> callable, Logger logger) {
    try {
      return retryClient.call(callable, ServiceUnknownErrorException.class);
    } catch (ExpectedApplicationException exc) {
      logger.warn(
          "Received expected business Application Exception.  -- Translating to com.elverel.license.dll.NoLicenseException",
          exc);
      // The NoLicenseException carries no cause; the original is available only in this log entry.
      throw new NoLicenseException();
    } catch (RetryClientException rce) {
      logger.warn("Logging Licensing gRPC RetryClientException", rce);
      // Unwraps runtime causes so callers see, for example, RemoteUnavailableException itself.
      // Checked causes stay wrapped.
      if (rce.getCause() instanceof RuntimeException) {
        // Rethrow cause, to prevent client throwing RetryClientException
        throw (RuntimeException) rce.getCause();
      } else {
        throw rce;
      }
    }
  }

  /**
   * Helper method intended for use with only read-only Licensing Service gRPC calls. <br><br>
   * Nearly exactly the same as executeAndHandleUnavailableService, except, it will not throw NullPointerException.
   */
  public static <T> T executeAndHandleUnavailableServiceForReadOnlyMethods(RetryClient<T> retryClient, Callable<T> callable, Logger logger) {
    try {
      return executeAndHandleUnavailableService(retryClient, callable, logger);
    } catch (GrpcClientBadStateException gcbse) {
      logger.warn("Rethrowing GrpcClientBadStateException so we can establish a valid grpcClient.");
      throw gcbse;
    } catch (Exception e) {
      logger.error("UNEXPECTED ERROR: LicensingClientReadonlyProxy failed to connect to ActivationService. Rethrowing com.elverel.license.dll.NoLicenseException() as a convention for callers."
          + "It will not contain the original cause exception being logged here.", e);
      throw new NoLicenseException();
    }
  }
}
