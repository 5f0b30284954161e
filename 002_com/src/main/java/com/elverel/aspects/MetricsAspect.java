/*
 * Turns method executions into ServerMetrics calls. A timing scope opens before and closes after
 * each method marked with RequestMetrics, or declared in a marked type. The per-request context is
 * reset after RequestMapper's RequestMapping handlers. Request id, route and user cookie are
 * copied in after the matching State setters run. Woven code reaches the advice through the ajc$
 * methods on the single instance that aspectOf returns.
 */
package com.elverel.aspects;

import com.elverel.core.metrics.ServerMetrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MetricsAspect {

  /**
   * Created once at class load, which is why hasAspect can answer true unconditionally.
   */
  private static final MetricsAspect s_instance = new MetricsAspect();

  /** The singleton the woven classes reach. */
  public static MetricsAspect aspectOf() {
    return s_instance;
  }

  public static boolean hasAspect() {
    return true;
  }

  // The advice in the woven form the woven classes call, numbered in declaration order.
  public void ajc$before$com_elverel_aspects_MetricsAspect$1$5f4147ed(JoinPoint.StaticPart jp) {
    beforeInstrumentedMethod(jp);
  }

  public void ajc$after$com_elverel_aspects_MetricsAspect$2$5f4147ed(JoinPoint.StaticPart jp) {
    afterInstrumentedMethod(jp);
  }

  public void ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883() {
    afterRequestMapperMethod();
  }

  public void ajc$after$com_elverel_aspects_MetricsAspect$4$aeb72c23(String requestId) {
    afterSetRequestId(requestId);
  }

  public void ajc$after$com_elverel_aspects_MetricsAspect$5$72ff868(String route) {
    afterSetRouteId(route);
  }

  @Pointcut(value = "execution(@(org.springframework.web.bind.annotation.RequestMapping) public * com.elverel.vqlweb.RequestMapper.*(..))")
  void RequestMapperMethods() {
  }

  /**
   * Matches annotated methods under com.elverel, or any method of an annotated type.
   */
  @Pointcut("(execution(@com.elverel.aspects.RequestMetrics * com.elverel..*.*(..)) || " +
            "execution(* (@com.elverel.aspects.RequestMetrics *).*(..)))")
  void InstrumentedMethods() { 
  }

  @Before("InstrumentedMethods()")
  public void beforeInstrumentedMethod(JoinPoint.StaticPart jp) {
    // The scope name is the short signature, e.g. run(String) on Worker gives "Worker.run(..)";
    // the end advice passes that same text.
    ServerMetrics.startTimerScope(jp.getSignature().toShortString());
  }

  @After("InstrumentedMethods()")
  public void afterInstrumentedMethod(JoinPoint.StaticPart jp) {
    ServerMetrics.endTimerScope(jp.getSignature().toShortString());
  }

  @After("RequestMapperMethods()")
  public void afterRequestMapperMethod() {
    // Runs after every mapped handler, whether it returns or throws.
    ServerMetrics.resetContextForRequest();
  }

  /**
   * args binds the setter's argument, and argNames names it because parameter names may be absent
   * from compiled classes.
   */
  @After(value = "(execution(public static void com.elverel.model.vizql.util.State.setRequestId(String)) && " +
          "args(requestId))", argNames = "requestId")
  public void afterSetRequestId(String requestId) {
    ServerMetrics.setRequestId(requestId);
  }

  @After(value = "(execution(public static void com.elverel.model.vizql.util.State.setRouteId(String)) && " +
          "args(route))", argNames = "route")
  public void afterSetRouteId(String route) {
    // The route is recorded as the request URI in ServerMetrics.
    ServerMetrics.setRequestUri(route);
  }

  @After(value = "(execution(public static void com.elverel.model.vizql.util.State.setUserCookie(String)) && " +
          "args(userCookie))", argNames = "userCookie")
  public void afterSetUserCookie(String userCookie) {
    ServerMetrics.setUserCookie(userCookie);
  }
}
