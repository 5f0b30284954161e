/*
 * Proceeds into the performDelete body for a user, a Metric and two strings, reading every value
 * from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure49 extends AroundClosure {

  public MetricService$AjcClosure49(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.performDelete_aroundBody48((MetricService) state[0],
        (IAuthenticatedUser) state[1],
        (Metric) state[2],
        (String) state[3],
        (String) state[4],
        (JoinPoint) state[5]);
    // The body's outcome isn't kept, so the advice receives null from run.
    return null;
  }
}
