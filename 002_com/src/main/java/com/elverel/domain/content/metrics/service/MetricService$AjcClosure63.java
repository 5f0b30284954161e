/*
 * Proceeds into the persistRenamedMetric body with the MetricService, an int, a Metric, an
 * IProject and a string, all read from stored state.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure63 extends AroundClosure {

  public MetricService$AjcClosure63(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    MetricService.persistRenamedMetric_aroundBody62((MetricService) state[0],
        Conversions.intValue(state[1]),
        (Metric) state[2],
        (IProject) state[3],
        (String) state[4],
        (JoinPoint) state[5]);
    // The body's outcome isn't kept, so run yields null to the advice.
    return null;
  }
}
