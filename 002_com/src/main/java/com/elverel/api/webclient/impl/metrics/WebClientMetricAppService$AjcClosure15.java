/*
 * Stores a getMetricActions call's service, user, string and join point so the advice can invoke
 * the static body later.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for getMetricActions
public class WebClientMetricAppService$AjcClosure15 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure15(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body's return value passes through as a plain Object for the advice to hand back.
    return WebClientMetricAppService.getMetricActions_aroundBody14((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
  }
}
