/*
 * Replays a getShareActivity call on WebClientContentAppService from the five values held as
 * AroundClosure state, returning that body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure11 extends AroundClosure {
  public WebClientContentAppService$AjcClosure11(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // Slot 2 is cast to Integer, so a null id passes through to the body, but any other boxed
    // number type throws ClassCastException.
    Integer id = (Integer) this.state[2];
    PagingParams pagingParams = (PagingParams) this.state[3];
    JoinPoint joinPoint = (JoinPoint) this.state[4];
    Object ret =   WebClientContentAppService.getShareActivity_aroundBody10(service,  user, id,  pagingParams, joinPoint);
    return ret;
  }
}
