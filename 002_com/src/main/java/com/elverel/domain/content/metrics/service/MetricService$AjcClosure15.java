/*
 * Proceeds into an overwrite body, with every value, the MetricService included, taken from stored
 * state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure15 extends AroundClosure {

  public MetricService$AjcClosure15(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // State[3] is a boxed int that Conversions.intValue unboxes before the call.
    MetricService.overwriteExistingMetric_aroundBody14((MetricService) state[0],
        (Metric) state[1],
        (Metric) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    // Nothing comes back from the body, so run yields null to the advice.
    return null;
  }
}
