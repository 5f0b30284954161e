package com.elverel.nativeapi.util;

import com.vallalor.threadutils.IRunnableDecorator;
import com.elverel.art.ActivityContext;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.nativeapi.dll.NativeApi;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.MDC;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Decorator to set logging context on threads spawned to execute native code.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class LoggingContextDecorator implements IRunnableDecorator {
  /**
   * Every submitted task is wrapped, so the submitting thread's request ID, MDC and activity
   * travel with it.
   */
  @Override
  public Runnable apply(Runnable runnable) {
    return new RunnableWithLoggingContext(runnable);
  }

  /**
   * When a task is submitted, store the request ID used for tagging server-side logs and metrics.
   * When it runs, set that value as about-to-be making a native call.
   */
  private class RunnableWithLoggingContext implements Runnable {
    private final Runnable m_job;
    private final String m_requestId;
    // Make a copy at construction time because we don't want it changing while we run
    private final Map<String, String> m_loggingContext;

    private ActivityContext m_activityContext;

    RunnableWithLoggingContext(Runnable job) {
      m_job = Objects.requireNonNull(job);
      // Read on the submitting thread when the task is created, because the pool thread has its
      // own values.
      m_requestId = NativeApi.GetHTTPRequestIdForCPPLogging();
      m_loggingContext = MDC.getCopyOfContextMap();

      if (ServerMetrics.isForegroundContextEnabled()) {
        Optional<IActivity> activity = ActivityTracer.instance().getActiveActivity();
        if (activity.isPresent()) {
          m_activityContext = activity.get().getActivityContext();
        }
      }
    }

    @Override
    public void run() {
      try {
        // Clearing first drops any context the pool thread kept from an earlier task.
        MDC.clear();
        MDC.setContextMap(m_loggingContext);
        NativeApi.SetHTTPRequestIdForCPPLogging(m_requestId);

        if (ServerMetrics.isForegroundContextEnabled()) {
          // With a captured activity, the rid attribute goes onto the active activity. Otherwise a
          // new activity is started, so the finally block has one to finish.
          if (m_activityContext != null) {
            ActivityTracer.instance().getActiveActivityOrNoOp()
              .addContextAttributes(new String[]{"rid", m_requestId});
          } else {
            ActivityTracer.instance().getActivityBuilder("runnable-factory.run")
              .addContextAttributes(new String[]{"rid", m_requestId})
              .buildAndStartActivity();
          }
        }

        m_job.run();
      } finally {
        if (ServerMetrics.isForegroundContextEnabled()) {
          ActivityTracer.instance().getActiveActivityOrNoOp().finish();
        }

        // Runs even if the job throws, so the next task on this pool thread starts with no request
        // ID and an empty MDC.
        NativeApi.ClearHTTPRequestIdForCPPLogging();
        MDC.clear();
      }
    }
  }
}
