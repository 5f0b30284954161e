/*
 * Proceeds into the moveMetric body for an authenticated user, two ints and a string.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure41 extends AroundClosure {

  public MetricService$AjcClosure41(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args; slots 2 and 3 are boxed ints that
    // Conversions.intValue unboxes, and slot 4 is a string.
    MetricService.moveMetric_aroundBody40((MetricService) args[0],
        (IAuthenticatedUser) state[1],
        Conversions.intValue(state[2]),
        Conversions.intValue(state[3]),
        (String) state[4],
        (JoinPoint) state[5]);
    return null;
  }
}
