/*
 * Proceeds into getSharedWithMe on WebClientContentAppService, taking six values from the state
 * array given to the constructor and returning the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure9 extends AroundClosure {
  public WebClientContentAppService$AjcClosure9(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    FilterParams filterParams = (FilterParams) this.state[2];
    List contentTypes = (List) this.state[3];
    // Here paging follows the content types and the join point moves to slot 5, so an array shaped
    // for the five-slot favorite closures would fail the PagingParams cast at this line.
    PagingParams pagingParams = (PagingParams) this.state[4];
    JoinPoint joinPoint = (JoinPoint) this.state[5];
    Object ret =   WebClientContentAppService.getSharedWithMe_aroundBody8(service,  user, filterParams,  contentTypes,  pagingParams, joinPoint);
    return ret;
  }
}
