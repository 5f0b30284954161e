/*
 * Proceeds into the performDelete body for a user, a Metric and two strings.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure47 extends AroundClosure {

  public MetricService$AjcClosure47(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args, while the user, the Metric, both strings and the
    // JoinPoint come from stored state.
    MetricService.performDelete_aroundBody46((MetricService) args[0],
        (IAuthenticatedUser) state[1],
        (Metric) state[2],
        (String) state[3],
        (String) state[4],
        (JoinPoint) state[5]);
    return null;
  }
}
