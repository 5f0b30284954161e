/*
 * Runs the getTags body of WebClientContentAppService with arguments taken from the state array
 * given to the constructor, returning the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure15 extends AroundClosure {
  public WebClientContentAppService$AjcClosure15(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // Paging sits before filters in this array, the reverse of the getContentForUser closure, so
    // whoever builds the array must follow this order.
    PagingParams pagingParams = (PagingParams) this.state[2];
    FilterParams filterParams = (FilterParams) this.state[3];
    JoinPoint joinPoint = (JoinPoint) this.state[4];
    Object ret =   WebClientContentAppService.getTags_aroundBody14(service,  user, pagingParams,  filterParams, joinPoint);
    return ret;
  }
}
