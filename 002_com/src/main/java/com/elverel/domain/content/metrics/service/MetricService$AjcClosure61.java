/*
 * Proceeds into the persistRenamedMetric body, passing it an int, a Metric, an IProject and a
 * string.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure61 extends AroundClosure {

  public MetricService$AjcClosure61(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args; state[1] is a boxed int that Conversions.intValue
    // unboxes before the call.
    MetricService.persistRenamedMetric_aroundBody60((MetricService) args[0],
        Conversions.intValue(state[1]),
        (Metric) state[2],
        (IProject) state[3],
        (String) state[4],
        (JoinPoint) state[5]);
    return null;
  }
}
