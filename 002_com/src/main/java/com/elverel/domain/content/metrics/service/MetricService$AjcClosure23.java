/*
 * Proceeds into a Metric update body and returns that body's result to the advice.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure23 extends AroundClosure {

  public MetricService$AjcClosure23(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // All three values, the MetricService included, come from stored state.
    return MetricService.updateMetric_aroundBody22((MetricService) state[0], (Metric) state[1],
        (JoinPoint) state[2]);
  }
}
