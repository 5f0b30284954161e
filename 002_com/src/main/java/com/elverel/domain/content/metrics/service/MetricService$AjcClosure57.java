/*
 * Proceeds into a Solr update body that takes two MetricService references and a Metric from
 * stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure57 extends AroundClosure {

  public MetricService$AjcClosure57(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.updateMetricSolr_aroundBody56((MetricService) state[0], (MetricService) state[1],
        (Metric) state[2], (JoinPoint) state[3]);
    // Run yields null because nothing from the body is kept.
    return null;
  }
}
