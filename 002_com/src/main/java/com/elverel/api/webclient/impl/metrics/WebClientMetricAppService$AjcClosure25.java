/*
 * Stores a removeTagsFromMetrics call as positional state, then forwards it to the static body and
 * returns its result.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for removeTagsFromMetrics
public class WebClientMetricAppService$AjcClosure25 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure25(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slots 2 and 3 are both Lists, so only their position keeps them from being swapped.
    return WebClientMetricAppService.removeTagsFromMetrics_aroundBody24((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (List)state[3], (JoinPoint)state[4]);
  }
}
