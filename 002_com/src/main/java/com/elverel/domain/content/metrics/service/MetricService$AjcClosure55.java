/*
 * Proceeds into the markMetricsAsScheduledForRefresh body, which takes two MetricService
 * references ahead of the user and the MetricParent.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure55 extends AroundClosure {

  public MetricService$AjcClosure55(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to MetricService, so the stored array must keep that order.
    MetricService.markMetricsAsScheduledForRefresh_aroundBody54((MetricService) state[0],
        (MetricService) state[1],
        (IAuthenticatedUser) state[2],
        (MetricParent) state[3],
        (JoinPoint) state[4]);
    return null;
  }
}
