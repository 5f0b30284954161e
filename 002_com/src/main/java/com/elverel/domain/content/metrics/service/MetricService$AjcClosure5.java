/*
 * Proceeds into the persist-or-return-existing body for a Metric and an IProject, and returns that
 * body's result to the advice.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure5 extends AroundClosure {

  public MetricService$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Every value comes from stored state; state[3] is a boxed int that Conversions.intValue
    // unboxes.
    return MetricService.persistMetricOrReturnExisting_aroundBody4((MetricService) state[0],
        (Metric) state[1],
        (IProject) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
  }
}
