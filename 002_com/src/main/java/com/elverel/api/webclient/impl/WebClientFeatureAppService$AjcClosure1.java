/*
 * The instrumentation aspect uses this closure to proceed into `getFeatureValue_aroundBody0`.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFeatureAppService$AjcClosure1 extends AroundClosure
{
  public WebClientFeatureAppService$AjcClosure1(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    // The slots match the array built in `getFeatureValue`: this, featureName, userLuid, siteLuid,
    // defaultValue, joinPoint.
    Object[] ajc$state = (Object[])this.state;return WebClientFeatureAppService.getFeatureValue_aroundBody0((WebClientFeatureAppService)ajc$state[0], (String)ajc$state[1], (String)ajc$state[2], (String)ajc$state[3], (String)ajc$state[4], (JoinPoint)ajc$state[5]);
  }
}
