/*
 * Around advice on every method annotated with Spring's @Transactional. When a config feature flag
 * is on, it records each call in a shared concurrent map keyed by a random id and removes the
 * entry when the call ends. A daemon timer in the tracker rescans that map and warns, with the
 * owning thread's stack, about calls past the stuck threshold. Calls that finish past the warning
 * threshold are logged with a generated exception that shows the caller's stack. Configuration is
 * read lazily on the first advised call, and tracking errors are logged without stopping the
 * advised method.
 */
package com.elverel.aspects.search;

import com.vallalor.core.config.IAppConfig;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable
@Aspect
@DeclarePrecedence("org.springframework.transaction.aspectj.AnnotationTransactionAspect,com.vallalor.siteisolation.SiteIsolationAspect")
public class TransactionLoggerAspect {

  private final Logger m_logger = LoggerFactory.getLogger(TransactionLoggerAspect.class);

  @Autowired
  private IAppConfig m_app;

  private TransactionalMethodTracker m_transactionalMethodTracker;

  /**
   * Written only inside the synchronized block before the volatile m_isInitialized is set, so any
   * thread that sees initialization done also sees this value.
   */
  private boolean m_isEnabled = false;
  private volatile boolean m_isInitialized = false;

  /**
   * Built eagerly, so aspectOf always returns the same instance and hasAspect can answer true
   * unconditionally.
   */
  private static final TransactionLoggerAspect s_instance = new TransactionLoggerAspect();

  /** The singleton the woven classes (and Aspects.aspectOf) reach. */
  public static TransactionLoggerAspect aspectOf() {
    return s_instance;
  }

  public static boolean hasAspect() {
    return true;
  }

  /** Woven callers expect no checked exception: whatever proceed throws passes unchanged. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> Object proceed(ProceedingJoinPoint jp) throws T {
    try {
      return jp.proceed();
    } catch (Throwable t) {
      // The cast is erased at runtime, so the original throwable, checked or not, is rethrown as
      // is; T is inferred as an unchecked type at call sites, so no throws clause is needed.
      throw (T) t;
    }
  }

  @Around("@annotation(org.springframework.transaction.annotation.Transactional)")
  public Object trackLongRunningTransaction(ProceedingJoinPoint jp) {
    // Double-checked locking: the volatile read skips the lock once setup is done, and the second
    // check inside stops two racing first callers from both building a tracker.
    if (!m_isInitialized) {
      synchronized (this) {
        if (!m_isInitialized) {

          // With no injected config the flag stays false, and because initialization is then
          // marked done, tracking stays off for the life of this instance.
          if (m_app != null) {
            m_isEnabled =
                    m_app.getProperty("features.AlertOnLongRunningTransactions", Boolean.class)
                        .orElse(false);
            m_logger.info("TrackingEnabled: {}", m_isEnabled);
          }

          if (m_isEnabled) {
            // Reads the required thresholds and starts the timer; m_isInitialized is set only
            // after this returns, so a throwing constructor leaves setup to be tried again on the
            // next call.
            m_transactionalMethodTracker = new TransactionalMethodTracker(m_app);
          }
          m_isInitialized = true;
        }
      }
    }

    if (!m_isEnabled) {
      return proceed(jp);
    }

    // call out to a tracker to handle all the multi-threaded logging stuff
    String methodInstanceId = UUID.randomUUID().toString();
    String methodName = jp.getStaticPart().getSignature().getName();
    // Creating the info captures the start time and the current thread id, which the timer later
    // uses to dump this thread's stack.
    TrackedTransactionalMethodInfo methodInfo =
        new TrackedTransactionalMethodInfo(
            methodName, methodInstanceId, jp.getStaticPart().getSignature().toLongString());
    // Set when startTracking throws, so stopTracking is skipped for an entry that may never have
    // been added.
    boolean failed = false;

    try {
      m_logger.debug(
          String.format(
              "Tracking runtime of method %s using id %s", methodName, methodInstanceId));
      m_transactionalMethodTracker.startTracking(methodInfo);
    } catch (RuntimeException re) {
      failed = true;
      m_logger.warn("TransactionalLoggerAspect method tracking failed", re);
      // Absorb this exception. The tracking is optional,
      // it should never disrupt actual db work
    }

    Object returnObject = null;
    try {
      // Any exception from the advised method still passes out after the finally block has removed
      // the entry, so failed calls are not left in the map.
      returnObject = proceed(jp);
    } finally {

      if (!failed) {
        try {
          m_transactionalMethodTracker.stopTracking(methodInfo);
          m_logger.debug(
              String.format(
                  "Stopped tracking runtime of method %s with id %s", methodName, methodInstanceId));
        } catch (Exception e) {
          m_logger.warn("TransactionalLoggerAspect method tracking failed", e);
        }
      }
    }

    return returnObject;
  }

  private static class TransactionalMethodTracker {
    private final ConcurrentHashMap<String, TrackedTransactionalMethodInfo> m_methodInstanceMap =
        new ConcurrentHashMap<>();
    private final Logger m_logger =
        LoggerFactory.getLogger(TransactionalMethodTracker.class);
    /**
     * A daemon timer thread, so a pending scan does not keep the JVM alive.
     */
    private final Timer m_longRunningTransactionDetectingTimer = new Timer(true);

    private Double m_transactionStuckAlertThresholdSeconds;
    private Double m_longRunningWarningThresholdSeconds;
    private int m_longRunningTransactionCheckFrequencySeconds;
    private static final int MAX_STACK_DEPTH = 50;

    public TransactionalMethodTracker(IAppConfig app) {
      m_longRunningTransactionCheckFrequencySeconds =
              app.getRequiredProperty(
                  "longRunningTransactions.CheckFrequencySeconds", Integer.class);
      m_transactionStuckAlertThresholdSeconds =
              app.getRequiredProperty(
                  "longRunningTransactions.TransactionStuckAlertThresholdSeconds", Double.class);
      m_longRunningWarningThresholdSeconds =
              app.getRequiredProperty(
                  "longRunningTransactions.LongRunningWarningThresholdSeconds", Double.class);

      TimerTask task =
          new TimerTask() {
            public void run() {
              logLongRunningTransactions();
            }
          };

      // For example, a setting of 30 gives 30000 ms: the first scan runs 30 seconds after
      // construction and then every 30 seconds.
      int longRunningTransactionFrequencyMilliseconds =
          m_longRunningTransactionCheckFrequencySeconds * 1000;
      m_longRunningTransactionDetectingTimer.schedule(
          task, longRunningTransactionFrequencyMilliseconds, longRunningTransactionFrequencyMilliseconds);
    }

    public void startTracking(TrackedTransactionalMethodInfo methodInfo) {
      // Ids are fresh random UUIDs, so an existing entry is not expected here.
      m_methodInstanceMap.putIfAbsent(methodInfo.getMethodInstanceId(), methodInfo);
    }

    public void stopTracking(TrackedTransactionalMethodInfo methodInfo) {
      // Removed before the time check so the timer stops reporting this call even if the warning
      // below is logged.
      m_methodInstanceMap.remove(methodInfo.getMethodInstanceId());
      Double runningTimeInSeconds =
          ((System.currentTimeMillis() - methodInfo.getStartTime()) / 1000.0);
      if (runningTimeInSeconds > m_longRunningWarningThresholdSeconds) {
        try {
          // generate a stack trace to get an idea of where the call is coming from
          throw new Exception("Generating exception for analysis of transactional method callstack");
        } catch (Exception e) {
          // log with an exception
          m_logger.warn(
              String.format(
                  "Long Running Transaction Warning; MethodName = %s;  MethodSignature = %s; MethodRunningTime = %.2f seconds; MethodInstanceId = %s",
                  methodInfo.getMethodName(),
                  methodInfo.getMethodSignature(),
                  runningTimeInSeconds,
                  methodInfo.getMethodInstanceId()),
              e);
        }
      }
    }

    private String getStackTrace(long tid) {
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      // At most MAX_STACK_DEPTH frames of the tracked thread are returned.
      ThreadInfo threadInfo = threadMXBean.getThreadInfo(tid, MAX_STACK_DEPTH);
      StackTraceElement[] stackTrace = threadInfo.getStackTrace();
      StringBuffer strBuffer = new StringBuffer();
      strBuffer.append("State = " + threadInfo.getThreadState() + "\n");
      // Output is one state line followed by one tab-indented line per frame.
      for (int i = 0; i < stackTrace.length; i++) {
        strBuffer.append("\t" + stackTrace[i] + "\n");
      }
      return strBuffer.toString();
    }

    // Logs every tracked method that has been running longer than the stuck threshold
    private void logLongRunningTransactions() {
      // One timestamp for the whole scan, so every entry is measured against the same instant.
      Long currentTimeInMillis = System.currentTimeMillis();
      m_logger.debug(
          "TransactionLoggerAspect: Checking for long running transactions. num tracked:{}",
          m_methodInstanceMap.mappingCount());

      // Iteration over a ConcurrentHashMap is weakly consistent: calls starting or stopping during
      // the scan may or may not be seen, and no ConcurrentModificationException is thrown.
      for (Map.Entry<String, TrackedTransactionalMethodInfo> pair : m_methodInstanceMap.entrySet()) {
        TrackedTransactionalMethodInfo item = pair.getValue();
        Double runningTimeInSeconds = (currentTimeInMillis - item.getStartTime()) / 1000.0;
        // This uses the stuck threshold, not the warning threshold, and a call over it is reported
        // again on every scan until it stops.
        if (runningTimeInSeconds > m_transactionStuckAlertThresholdSeconds) {
          String stackTrace = getStackTrace(item.getTid());
          m_logger.warn(
              String.format(
                  "Possible Stuck Transaction Warning; tid: %d; MethodName = %s; MethodRunningTime = %.2f seconds; MethodInstanceId = %s; "
                      + stackTrace,
                  item.getTid(),
                  item.getMethodName(),
                  runningTimeInSeconds,
                  item.getMethodInstanceId()));
        }
      }
    }
  }

  /**
   * Immutable once built; one instance per advised call, shared between the calling thread and the
   * timer thread.
   */
  private static class TrackedTransactionalMethodInfo {
    private final String m_methodName;
    private final String m_methodInstanceId;
    private final String m_methodSignature;
    private final Long m_startTime;
    private final Long m_tid;

    public TrackedTransactionalMethodInfo(
        String methodName, String methodInstanceId, String methodSignature) {
      m_methodName = methodName;
      m_methodInstanceId = methodInstanceId;
      // Taken at construction, which in the advice happens just before startTracking.
      m_startTime = System.currentTimeMillis();
      m_methodSignature = methodSignature;
      m_tid = Thread.currentThread().getId();
    }

    public Long getTid() {
      return m_tid;
    }

    public String getMethodName() {
      return m_methodName;
    }

    public String getMethodInstanceId() {
      return m_methodInstanceId;
    }

    public String getMethodSignature() {
      return m_methodSignature;
    }

    public Long getStartTime() {
      return m_startTime;
    }
  }
}
