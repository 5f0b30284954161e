/*
 * Proceeds into a persist body for one Metric, taking the MetricService, the Metric and the
 * JoinPoint all from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure19 extends AroundClosure {

  public MetricService$AjcClosure19(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.persistMetric_aroundBody18((MetricService) state[0], (Metric) state[1],
        (JoinPoint) state[2]);
    // Run yields null because the body's result is not kept.
    return null;
  }
}
