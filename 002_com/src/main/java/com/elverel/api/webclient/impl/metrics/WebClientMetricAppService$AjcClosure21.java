/*
 * Holds a renameMetric call's service, user, two strings and join point, and runs the static body
 * when the advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for renameMetric
public class WebClientMetricAppService$AjcClosure21 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure21(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientMetricAppService.renameMetric_aroundBody20((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
    // Null is returned because the body is void and run must return an Object.
    return null;
  }
}
