/*
 * Replays an addTagsToMetrics call, with its two lists, into the service's static body when the
 * advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for addTagsToMetrics
public class WebClientMetricAppService$AjcClosure23 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure23(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Both List slots are cast raw, so their element types are not checked here.
    return WebClientMetricAppService.addTagsToMetrics_aroundBody22((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (List)state[3], (JoinPoint)state[4]);
  }
}
