/*
 * Proceeds into a persistRenamedMetric body that takes two MetricService references before the
 * int, the Metric, the IProject and the string.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure65 extends AroundClosure {

  public MetricService$AjcClosure65(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // All values come from stored state; slots 0 and 1 are cast to MetricService, and slot 2 is
    // unboxed to int.
    MetricService.persistRenamedMetric_aroundBody64((MetricService) state[0],
        (MetricService) state[1],
        Conversions.intValue(state[2]),
        (Metric) state[3],
        (IProject) state[4],
        (String) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
