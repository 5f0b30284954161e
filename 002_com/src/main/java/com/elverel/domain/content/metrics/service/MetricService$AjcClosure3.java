/*
 * Proceeds into the persist-or-return-existing body for a Metric and an IProject, and returns what
 * that body yields to the advice.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.projects.IProject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure3 extends AroundClosure {

  public MetricService$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService comes from run's args; state[3] is a boxed int that Conversions.intValue
    // unboxes.
    return MetricService.persistMetricOrReturnExisting_aroundBody2((MetricService) args[0],
        (Metric) state[1],
        (IProject) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
  }
}
