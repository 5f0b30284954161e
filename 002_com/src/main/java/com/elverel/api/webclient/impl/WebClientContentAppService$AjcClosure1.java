/*
 * Lets advice proceed into the getContentForUser body of WebClientContentAppService: the
 * constructor stores its array as AroundClosure state, and run unpacks that state, forwards it and
 * hands back the body's result unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure1 extends AroundClosure {
  public WebClientContentAppService$AjcClosure1(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    // Slots 0 to 6 must hold service, user, filters, types, paging, query and join point in that
    // order; a slot of the wrong type throws ClassCastException.
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    FilterParams filterParams = (FilterParams) this.state[2];
    List contentTypes = (List) this.state[3];
    PagingParams pagingParams = (PagingParams) this.state[4];
    String query = (String) this.state[5];
    JoinPoint joinPoint = (JoinPoint) this.state[6];
    Object ret =   WebClientContentAppService.getContentForUser_aroundBody0(service,  user, filterParams,  contentTypes, pagingParams,  query, joinPoint);
    return ret;
  }
}
