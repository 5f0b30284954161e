/*
 * Carries a getMetrics call's paging, filter and two list arguments and replays them, in order,
 * into the static body once the around advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for getMetrics
public class WebClientMetricAppService$AjcClosure3 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Seven slots are read: service, user, paging, filter, two lists, and the join point last.
    return WebClientMetricAppService.getMetrics_aroundBody2((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (List)state[4], (List)state[5], (JoinPoint)state[6]);
  }
}
