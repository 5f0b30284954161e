/*
 * Proceeds into the moveMetric body with the MetricService, the user, two ints and a string all
 * taken from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure43 extends AroundClosure {

  public MetricService$AjcClosure43(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 2 and 3 are unboxed to int; run yields null because nothing from the body is kept.
    MetricService.moveMetric_aroundBody42((MetricService) state[0],
        (IAuthenticatedUser) state[1],
        Conversions.intValue(state[2]),
        Conversions.intValue(state[3]),
        (String) state[4],
        (JoinPoint) state[5]);
    return null;
  }
}
