/*
 * Replays a listSiteLuidsWithMetrics call, which carries no user, into the static body when the
 * advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for listSiteLuidsWithMetrics
public class WebClientMetricAppService$AjcClosure31 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure31(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // With no user slot, the join point moves up to index 2.
    return WebClientMetricAppService.listSiteLuidsWithMetrics_aroundBody30((WebClientMetricAppService)state[0], (String)state[1], (JoinPoint)state[2]);
  }
}
