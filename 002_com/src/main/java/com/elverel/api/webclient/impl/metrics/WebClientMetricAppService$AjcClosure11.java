/*
 * Captures a deleteMetrics call as a positional array so the advice can later run the real body
 * and hand back its result.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for deleteMetrics
public class WebClientMetricAppService$AjcClosure11 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure11(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The slots must stay in the body's parameter order, or a cast throws ClassCastException.
    return WebClientMetricAppService.deleteMetrics_aroundBody10((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
  }
}
