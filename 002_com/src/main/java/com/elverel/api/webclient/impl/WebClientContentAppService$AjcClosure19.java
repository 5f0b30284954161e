/*
 * Calls markRecentlyViewed on WebClientContentAppService for its effect, with the five values held
 * as state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure19 extends AroundClosure {
  public WebClientContentAppService$AjcClosure19(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    String contentType = (String) this.state[2];
    String contentId = (String) this.state[3];
    JoinPoint joinPoint = (JoinPoint) this.state[4];
    WebClientContentAppService.markRecentlyViewed_aroundBody18(service,  user, contentType,  contentId, joinPoint);
    // No result is taken from the body call, so the closure reports null to whoever invoked run.
    return null;
  }
}
