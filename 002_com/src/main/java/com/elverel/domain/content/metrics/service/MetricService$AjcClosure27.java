/*
 * Proceeds into a Solr update body for one Metric, with all three values read from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure27 extends AroundClosure {

  public MetricService$AjcClosure27(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.updateMetricSolr_aroundBody26((MetricService) state[0], (Metric) state[1],
        (JoinPoint) state[2]);
    // The body's outcome isn't kept, so the advice receives null.
    return null;
  }
}
