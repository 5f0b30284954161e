/*
 * Proceeds into an overwrite body that takes two Metric values and an int.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure13 extends AroundClosure {

  public MetricService$AjcClosure13(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args rather than from state, so whoever calls run
    // supplies it; the two Metric values, the int and the JoinPoint come from stored state.
    MetricService.overwriteExistingMetric_aroundBody12((MetricService) args[0],
        (Metric) state[1],
        (Metric) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    return null;
  }
}
