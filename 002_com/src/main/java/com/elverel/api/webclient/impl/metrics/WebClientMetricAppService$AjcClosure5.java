/*
 * Defers a getMetricDataPointsByIds call, including its request context, and runs the static body
 * with those values when the advice proceeds, returning its result.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.api.webclient.remoting.IRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for getMetricDataPointsByIds
public class WebClientMetricAppService$AjcClosure5 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The request context sits in slot 4, just before the join point, matching the body's
    // parameter order.
    return WebClientMetricAppService.getMetricDataPointsByIds_aroundBody4((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (IRequestContext)state[4], (JoinPoint)state[5]);
  }
}
