/*
 * Proceeds into the markMetricsAsScheduledForRefresh body for an authenticated user and a
 * MetricParent.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure51 extends AroundClosure {

  public MetricService$AjcClosure51(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args; the user, the MetricParent and the JoinPoint come
    // from stored state, and run yields null.
    MetricService.markMetricsAsScheduledForRefresh_aroundBody50((MetricService) args[0],
        (IAuthenticatedUser) state[1], (MetricParent) state[2], (JoinPoint) state[3]);
    return null;
  }
}
