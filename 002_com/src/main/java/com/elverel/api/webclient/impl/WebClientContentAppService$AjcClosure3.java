/*
 * Proceeds into exploreContent on WebClientContentAppService, unpacking seven state slots fixed at
 * construction and returning the body's result as Object.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure3 extends AroundClosure {
  public WebClientContentAppService$AjcClosure3(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // A single contentType string in slot 2 travels alongside the raw contentTypes list in slot 4;
    // both reach the body as given, and the casts let null through.
    String contentType = (String) this.state[2];
    FilterParams filterParams = (FilterParams) this.state[3];
    List contentTypes = (List) this.state[4];
    PagingParams pagingParams = (PagingParams) this.state[5];
    JoinPoint joinPoint = (JoinPoint) this.state[6];
    Object ret =   WebClientContentAppService.exploreContent_aroundBody2(service,  user, contentType,  filterParams,  contentTypes,  pagingParams, joinPoint);
    return ret;
  }
}
