/*
 * The AspectJ around-advice runtime calls this closure to proceed into the real body that returns
 * extract refresh scheduling for a datasource. `run` ignores its argument array and reads only the
 * state captured at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure61 extends AroundClosure
{
  public WebClientExtractAppService$AjcClosure61(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    Object[] ajc$state = (Object[])this.state;
    // The state slots are positional: service, user, datasource string, join point. Whoever builds
    // the array must use this order, or a cast here throws `ClassCastException`.
    return WebClientExtractAppService.getExtractRefreshSchedulingForDatasource_aroundBody60((WebClientExtractAppService)ajc$state[0], (IAuthenticatedUser)ajc$state[1], (String)ajc$state[2], (JoinPoint)ajc$state[3]);
  }
}
