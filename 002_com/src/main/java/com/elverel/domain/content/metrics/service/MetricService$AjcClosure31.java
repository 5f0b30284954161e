/*
 * Proceeds into a persist-and-set-default-permissions body that takes an int, a Metric and a
 * second int.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure31 extends AroundClosure {

  public MetricService$AjcClosure31(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService is read from run's args; slots 1 and 3 are boxed ints that
    // Conversions.intValue unboxes.
    MetricService.persistMetricAndSetDefaultPermissions_aroundBody30((MetricService) args[0],
        Conversions.intValue(state[1]),
        (Metric) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    return null;
  }
}
