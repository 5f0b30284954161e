/*
 * Proceeds into a persist body for one Metric.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure17 extends AroundClosure {

  public MetricService$AjcClosure17(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is taken from run's args, while the Metric and JoinPoint come from stored
    // state.
    MetricService.persistMetric_aroundBody16((MetricService) args[0], (Metric) state[1],
        (JoinPoint) state[2]);
    return null;
  }
}
