/*
 * Stores a listMetricLuidsOnSite call's service, string and join point, and forwards them to the
 * static body.
 */
package com.elverel.api.webclient.impl.metrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for listMetricLuidsOnSite
public class WebClientMetricAppService$AjcClosure33 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure33(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The state array needs three slots; a shorter one throws ArrayIndexOutOfBoundsException.
    return WebClientMetricAppService.listMetricLuidsOnSite_aroundBody32((WebClientMetricAppService)state[0], (String)state[1], (JoinPoint)state[2]);
  }
}
