/*
 * Proceeds into getFieldValuesForMixedContent on WebClientContentAppService, reading seven state
 * slots set at construction and returning the body's result unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure21 extends AroundClosure {
  public WebClientContentAppService$AjcClosure21(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // Slots 2 and 3 are both String, so a swapped fieldName and query would pass the casts and
    // reach the body reversed.
    String fieldName = (String) this.state[2];
    String query = (String) this.state[3];
    PagingParams pagingParams = (PagingParams) this.state[4];
    FilterParams filterParams = (FilterParams) this.state[5];
    JoinPoint joinPoint = (JoinPoint) this.state[6];
    Object ret =   WebClientContentAppService.getFieldValuesForMixedContent_aroundBody20(service,  user, fieldName,  query,  pagingParams,  filterParams, joinPoint);
    return ret;
  }
}
