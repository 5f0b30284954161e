/*
 * Proceeds into a Solr update body of the same shape: two MetricService references, a Metric and
 * the JoinPoint.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure59 extends AroundClosure {

  public MetricService$AjcClosure59(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Every value comes from stored state in that order.
    MetricService.updateMetricSolr_aroundBody58((MetricService) state[0], (MetricService) state[1],
        (Metric) state[2], (JoinPoint) state[3]);
    return null;
  }
}
