/*
 * Proceeds into a persist-and-set-default-permissions body, with the MetricService, both ints, the
 * Metric and the JoinPoint all taken from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure33 extends AroundClosure {

  public MetricService$AjcClosure33(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 1 and 3 are unboxed with Conversions.intValue; the body's outcome isn't kept, so run
    // yields null.
    MetricService.persistMetricAndSetDefaultPermissions_aroundBody32((MetricService) state[0],
        Conversions.intValue(state[1]),
        (Metric) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    return null;
  }
}
