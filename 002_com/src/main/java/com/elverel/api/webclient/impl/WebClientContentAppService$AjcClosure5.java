/*
 * Proceeds into exploreFavoriteContentForUser on WebClientContentAppService, reading five state
 * slots and returning the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure5 extends AroundClosure {
  public WebClientContentAppService$AjcClosure5(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    // The slot layout matches the exploreFavoritedContentForUser closure; the two differ only in
    // which static body they call, so an array built for one fits the other.
    FilterParams filterParams = (FilterParams) this.state[2];
    List contentTypes = (List) this.state[3];
    JoinPoint joinPoint = (JoinPoint) this.state[4];
    Object ret =   WebClientContentAppService.exploreFavoriteContentForUser_aroundBody4(service,  user, filterParams,  contentTypes, joinPoint);
    return ret;
  }
}
