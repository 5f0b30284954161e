/*
 * Proceeds into a Metric update body and returns that body's result to the advice.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure21 extends AroundClosure {

  public MetricService$AjcClosure21(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Only the MetricService comes from run's args; the Metric and JoinPoint in slots 1 and 2 come
    // from state.
    return MetricService.updateMetric_aroundBody20((MetricService) args[0],
        (Metric) state[1],
        (JoinPoint) state[2]);
  }
}
