/*
 * Feeds ServerMetrics from AspectJ advice woven into the application. Metrics are started with the
 * same Properties that NativeApiManager.start receives, and shut down just before
 * NativeApiManager.stop runs. Every execution matched by the service pointcuts is wrapped in a
 * timer scope, opened before the method and closed after it. The scope is named by the method's
 * simple name. The per-request context is filled in as State's static setters and the
 * VizqlParams(String) constructor run, and it is reset after each public RequestMapping method of
 * RequestMapper finishes.
 */
package com.elverel.aspects;

import com.elverel.core.metrics.ServerMetrics;

import java.util.Properties;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;

/**
 * SuppressAjWarnings silences the weaver warning given when a pointcut below matches nothing in
 * the woven code.
 */
@Aspect
@SuppressAjWarnings({"adviceDidNotMatch"})
public class MetricsAspect
{
  // Pointcuts
  @Pointcut("execution(@(org.springframework.web.bind.annotation.RequestMapping) public * com.elverel.vqlweb.RequestMapper.*(..))")
  void requestMapperMethods()
  {
  }

  // args(props) binds the start argument so afterAppStart receives the same Properties object, and
  // it limits matching to start overloads that take exactly one Properties argument.
  @Pointcut("execution(* com.elverel.model.workgroup.util.NativeApiManager.start(..)) && args(props)")
  void appStartMethod(Properties props)
  {
  }

  @Pointcut("execution(* com.elverel.model.workgroup.util.NativeApiManager.stop(..))")
  void appStopMethod()
  {
  }

  // Methods of the listed interfaces are matched by name pattern, so adding a method to any of
  // these types instruments it automatically.
  @Pointcut("(execution(* com.elverel.model.vizql.service.command.ICommandService.*(..))" +
      " || execution(* com.elverel.model.vizql.service.dashboard.IDashboardService.*(..))" +
      " || execution(* com.elverel.model.vizql.service.filter.IFilterService.*(..))" +
      " || execution(* com.elverel.model.vizql.service.session.ISessionService.*(..))" +
      " || execution(* com.elverel.model.vizql.service.viewer.IViewerService.*(..))" +
      " || execution(* com.elverel.model.vizql.service.worksheet.IWorksheetService.*(..))" +
      " || execution(* com.elverel.model.workgroup.service.IPermissionService.*(..))" +
      " || execution(* com.elverel.model.workgroup.service.KeychainService.*(..))" +
      " || execution(* com.elverel.model.workgroup.service.WorkbookServiceImpl.*(..))" +
      ")")
  void serviceMethods()
  {
  }

  // Currently identical to serviceMethods; widening or narrowing what gets timed means changing
  // this one expression.
  @Pointcut("serviceMethods()")
  void instrumentedMethods()
  {
  }

  // Advices
  @After("appStartMethod(props)")
  public void afterAppStart(Properties props)
  {
    // Plain @After runs after the method returns or throws, so metrics are started even when start
    // fails.
    ServerMetrics.start(props);
  }

  @Before("appStopMethod()")
  public void beforeAppStop()
  {
    // Runs before the stop body, so shutdown happens even if stop then throws.
    ServerMetrics.shutdown();
  }

  @Before("instrumentedMethods()")
  public void beforeInstrumented(JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    // The scope key is only the simple method name, so overloads and same-named methods in
    // different services share a name; begin and end still pair because both advices use the same
    // key.
    ServerMetrics.startTimerScope(thisJoinPointStaticPart.getSignature().getName());
  }

  @After("instrumentedMethods()")
  public void afterInstrumented(JoinPoint.StaticPart thisJoinPointStaticPart)
  {
    // Because this is @After rather than @AfterReturning, the scope is closed on exceptions too,
    // keeping begin/end balanced.
    ServerMetrics.endTimerScope(thisJoinPointStaticPart.getSignature().getName());
  }

  @After("requestMapperMethods()")
  public void afterRequestMapper()
  {
    // Clears the per-request values gathered by the State setter advices below once a request
    // handler completes or throws.
    ServerMetrics.resetContextForRequest();
  }

  @Before("execution(public com.elverel.model.vizql.service.VizqlParams.new(String)) && args(sessionId)")
  public void beforeVizqlParamsCreated(String sessionId)
  {
    // Runs before the constructor body with its single String bound as the session id.
    ServerMetrics.setSessionMetricsContext(sessionId);
  }

  @After("execution(public static void com.elverel.model.vizql.util.State.setRequestId(String)) && args(requestId)")
  public void afterSetRequestId(String requestId)
  {
    ServerMetrics.setRequestId(requestId);
  }

  @After("execution(public static void com.elverel.model.vizql.util.State.setRouteId(String)) && args(route)")
  public void afterSetRouteId(String route)
  {
    // The route passed to setRouteId is recorded as the request URI.
    ServerMetrics.setRequestUri(route);
  }

  @After("execution(public static void com.elverel.model.vizql.util.State.setUserCookie(String)) && args(userCookie)")
  public void afterSetUserCookie(String userCookie)
  {
    ServerMetrics.setUserCookie(userCookie);
  }

  @After("execution(public static void com.elverel.model.vizql.util.State.setVqlSession(String)) && args(vqlSession)")
  public void afterSetVqlSession(String vqlSession)
  {
    ServerMetrics.setVizqlSessionId(vqlSession);
  }

  @After("execution(public static void com.elverel.model.vizql.util.State.setIsMetricsRequest(boolean)) && args(isMetricsRequest)")
  public void afterSetIsMetricsRequest(boolean isMetricsRequest)
  {
    // Each State setter advice mirrors its value into ServerMetrics after the setter itself has
    // run.
    ServerMetrics.setIsMetricsRequest(isMetricsRequest);
  }
}
