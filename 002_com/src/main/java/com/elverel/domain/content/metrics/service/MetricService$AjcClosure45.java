/*
 * Proceeds into the performDelete body, which takes two MetricService references, a user, a Metric
 * and two strings.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricService$AjcClosure45 extends AroundClosure {

  public MetricService$AjcClosure45(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // All seven values come from stored state in this order, so the stored array must match it.
    MetricService.performDelete_aroundBody44((MetricService) state[0], (MetricService) state[1],
        (IAuthenticatedUser) state[2], (Metric) state[3], (String) state[4], (String) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
