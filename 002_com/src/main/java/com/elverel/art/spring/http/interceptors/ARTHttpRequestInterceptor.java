package com.elverel.art.spring.http.interceptors;

import com.elverel.art.ActivityBuilder;
import com.elverel.art.ActivityContext;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.art.spring.http.carriers.ARTHttpServletRequestCarrier;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This interceptor instruments a REST API call. Any request whose path is not in the
 * skip list starts an ART RootActivity to represent this work, using the context
 * and metadata taken from the request.
 *
 */
public class ARTHttpRequestInterceptor extends HandlerInterceptorAdapter {
  protected final ActivityTracer m_activityTracer;
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  /**
   * Spring stores the matched handler pattern under this attribute, such as "/orders/{id}", so the
   * description omits concrete path values.
   */
  private static final String BEST_MATCHING_PATTERN_ATTRIBUTE = "org.springframework.web.servlet.HandlerMapping.bestMatchingPattern";
  private final String m_activityName;

  private Set<String> m_skipUrls;

  private boolean m_nameFromRequest;

    /**
   * Intercept the HTTP API call. Start a RootActivity by creating an ActivityBuilder
   * with the passed in activityName.
   */
  public ARTHttpRequestInterceptor(String rootActivityName) {
    this(rootActivityName, false /* fixName */);
  }
  /**
   * When fixName is true, the activity name is taken from the first path segment instead of
   * rootActivityName.
   */
  public ARTHttpRequestInterceptor(String rootActivityName, boolean fixName) {
    m_activityTracer = ActivityTracer.instance();
    m_activityName = rootActivityName;
    m_skipUrls = Collections.emptySet();
    m_nameFromRequest = fixName;
  }

  public ARTHttpRequestInterceptor(String rootActivityName, List<String> skipUrls) {
    this(rootActivityName, skipUrls, false /* fixName */);
  }
  public ARTHttpRequestInterceptor(String rootActivityName, List<String> skipUrls, boolean fixName) {
    m_activityTracer = ActivityTracer.instance();
    m_activityName = rootActivityName;
    m_skipUrls = new HashSet<>(skipUrls);
    m_nameFromRequest = fixName;
  }

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
    Optional<IActivity> activityInProgress = m_activityTracer.getActiveActivity();
    // An activity left active on this thread is finished before a new root activity starts.
    if (activityInProgress.isPresent()) {
      m_logger.warn("An activity is already in progress.");
      activityInProgress.get().finish();
    }

    // Tracing failures are only logged, and the request is always allowed to proceed.
    try {
      createRootActivity(request);
    } catch (Exception e) {
      m_logger.warn("Could not start ART root activity." + e.toString());
    }

    return true;
  }

  private String makeActivityName(HttpServletRequest request) {
    String activityName = null;
    if (m_nameFromRequest) {
      String activityNameTemp = request.getPathInfo();
      if (activityNameTemp == null || activityNameTemp.trim().length() == 0) {
        activityName = m_activityName;
      } else {
        // Searching from index 1 skips the leading slash, so "/orders/42" gives "orders" and
        // "/orders" gives "orders".
        int pos = activityNameTemp.indexOf('/', 1);
        if (pos == -1) {
          activityName = activityNameTemp.substring(1);
        } else {
          activityName = activityNameTemp.substring(1, pos);
        }
      }
    } else {
      activityName = m_activityName;
    }
    return activityName;
  }

  private void createRootActivity(HttpServletRequest request) {
    // Skip entries must equal getPathInfo() exactly, with no pattern matching.
    if (m_skipUrls.contains(request.getPathInfo())) {
      return;
    }

    String activityName = makeActivityName(request);
    ActivityBuilder builder = m_activityTracer.getActivityBuilder(activityName);
    ARTHttpServletRequestCarrier carrier = new ARTHttpServletRequestCarrier(request);
    Optional<ActivityContext> ctxOpt = m_activityTracer.extractContext(carrier);
    // A sponsor context is added only when one could be read from the request headers.
    if (ctxOpt.isPresent()) {
        builder.addSponsorContext(ctxOpt.get());
    }

    // Keep localRequestId as a contextual attribute when setting up the root activity.
    String requestId = request.getHeader("X-Request-Id");
    if (requestId != null) {
        builder.addContextAttributes(new String[] {"localRequestId", requestId});
    }

    // Add req-desc if available.
    String requestDescription = (String)request.getAttribute(BEST_MATCHING_PATTERN_ATTRIBUTE);
    if (requestDescription != null) {
        builder.addContextAttributes(new String[]{"req-desc", requestDescription});
    }

    // Allow subclass to do additional customizations
    populateBuilderForRootActivity(builder, request);

    builder.buildAndStartActivity();
  }

  /**
   * Subclass can override this method to populate additional metadata into the builder for the root activity.
   */
  protected void populateBuilderForRootActivity(ActivityBuilder builder, HttpServletRequest request) {
  }

  @Override
  public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler)
  {
    // Finish any activity still active on this thread, such as the one started in preHandle().
    Optional<IActivity> activity = m_activityTracer.getActiveActivity();
    // Once async handling starts, Spring calls this on the request thread instead of postHandle
    // and afterCompletion.
    if (activity.isPresent()) {
        activity.get().finish();
    }
  }

  @Override
  public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
    Optional<IActivity> activity = m_activityTracer.getActiveActivity();
    if (activity.isPresent()) {
      // The exception is recorded before finish so the finished activity carries the failure.
      if (ex != null) {
        activity.get().failException(ex);
      }
      activity.get().finish();
    }
  }
}
