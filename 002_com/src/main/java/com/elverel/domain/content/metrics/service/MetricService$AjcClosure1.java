/*
 * Lets AspectJ around advice proceed into the persist-and-set-default-permissions body: run
 * unpacks the stored values and calls the static body method with them.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure1 extends AroundClosure {

  public MetricService$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slots 2 and 4 hold boxed ints that Conversions.intValue unboxes, so the stored array must
    // keep this slot order for the casts to hold.
    MetricService.persistMetricAndSetDefaultPermissions_aroundBody0((MetricService) state[0],
        (MetricService) state[1],
        Conversions.intValue(state[2]),
        (Metric) state[3],
        Conversions.intValue(state[4]),
        (JoinPoint) state[5]);
    return null;
  }
}
