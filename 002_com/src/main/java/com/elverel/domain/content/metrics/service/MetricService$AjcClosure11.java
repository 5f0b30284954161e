/*
 * Lets around advice proceed into a Solr update body for one Metric, reading every value from
 * stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure11 extends AroundClosure {

  public MetricService$AjcClosure11(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Both state[0] and state[1] are cast to MetricService and passed in that order.
    MetricService.updateMetricSolr_aroundBody10((MetricService) state[0], (MetricService) state[1],
        (Metric) state[2], (JoinPoint) state[3]);
    return null;
  }
}
