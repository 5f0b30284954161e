/*
 * Proceeds into exploreFavoritedContentForUser on WebClientContentAppService, unpacking the five
 * state slots set by the constructor and returning the result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure7 extends AroundClosure {
  public WebClientContentAppService$AjcClosure7(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    FilterParams filterParams = (FilterParams) this.state[2];
    List contentTypes = (List) this.state[3];
    JoinPoint joinPoint = (JoinPoint) this.state[4];
    // The join point from slot 4 goes last, after the filters and type list, matching the body's
    // parameter order.
    Object ret =   WebClientContentAppService.exploreFavoritedContentForUser_aroundBody6(service,  user, filterParams,  contentTypes, joinPoint);
    return ret;
  }
}
