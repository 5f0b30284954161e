/*
 * Forwards to getDataConnectionIdsFromDatasources on WebClientContentAppService, unpacking four
 * state slots set at construction and returning the body's result as Object.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure13 extends AroundClosure {
  public WebClientContentAppService$AjcClosure13(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // The list is a raw type, so its elements are not checked here; any mismatch shows up only
    // inside the body.
    List datasources = (List) this.state[2];
    JoinPoint joinPoint = (JoinPoint) this.state[3];
    Object ret =   WebClientContentAppService.getDataConnectionIdsFromDatasources_aroundBody12(service,  user, datasources, joinPoint);
    return ret;
  }
}
