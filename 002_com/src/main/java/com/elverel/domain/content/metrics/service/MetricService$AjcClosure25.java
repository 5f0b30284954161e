/*
 * Proceeds into a Solr update body for one Metric; run then yields null.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure25 extends AroundClosure {

  public MetricService$AjcClosure25(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args; the Metric and JoinPoint are read from state.
    MetricService.updateMetricSolr_aroundBody24((MetricService) args[0], (Metric) state[1],
        (JoinPoint) state[2]);
    return null;
  }
}
