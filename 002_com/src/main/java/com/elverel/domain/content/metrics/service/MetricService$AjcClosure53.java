/*
 * Proceeds into the markMetricsAsScheduledForRefresh body, taking the MetricService, the user and
 * the MetricParent all from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure53 extends AroundClosure {

  public MetricService$AjcClosure53(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.markMetricsAsScheduledForRefresh_aroundBody52((MetricService) state[0],
        (IAuthenticatedUser) state[1], (MetricParent) state[2], (JoinPoint) state[3]);
    // Nothing from the body is kept, so the advice receives null.
    return null;
  }
}
