/*
 * Proceeds into a persist body that takes two MetricService references before the Metric.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure29 extends AroundClosure {

  public MetricService$AjcClosure29(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Both leading slots are cast to MetricService, so the stored array must keep this order.
    MetricService.persistMetric_aroundBody28((MetricService) state[0], (MetricService) state[1],
        (Metric) state[2], (JoinPoint) state[3]);
    return null;
  }
}
