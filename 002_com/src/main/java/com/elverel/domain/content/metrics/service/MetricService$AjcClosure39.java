/*
 * Proceeds into the updateViewsMetricsConnectedViewName body with every value, the MetricService
 * included, read from stored state.
 */
package com.elverel.domain.content.metrics.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure39 extends AroundClosure {

  public MetricService$AjcClosure39(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The strings sit in slots 1 and 2; the int in slot 3 is unboxed before the call.
    MetricService.updateViewsMetricsConnectedViewName_aroundBody38((MetricService) state[0],
        (String) state[1],
        (String) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    return null;
  }
}
