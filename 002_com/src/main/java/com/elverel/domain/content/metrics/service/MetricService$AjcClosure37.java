/*
 * Proceeds into the updateViewsMetricsConnectedViewName body, passing it two strings and an int.
 */
package com.elverel.domain.content.metrics.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricService$AjcClosure37 extends AroundClosure {

  public MetricService$AjcClosure37(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The MetricService comes from run's args; state[1] and state[2] are strings, and state[3] is
    // a boxed int that Conversions.intValue unboxes.
    MetricService.updateViewsMetricsConnectedViewName_aroundBody36((MetricService) args[0],
        (String) state[1],
        (String) state[2],
        Conversions.intValue(state[3]),
        (JoinPoint) state[4]);
    return null;
  }
}
