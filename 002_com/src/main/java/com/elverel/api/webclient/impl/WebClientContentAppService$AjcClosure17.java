/*
 * Proceeds into getDetailedRecents on WebClientContentAppService; run reads seven state slots
 * fixed at construction and returns the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure17 extends AroundClosure {
  public WebClientContentAppService$AjcClosure17(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    FilterParams filterParams = (FilterParams) this.state[2];
    // The three lists go on in slot order 3, 4, 5; swapping them would pass every cast, since all
    // are raw List, but would silently feed the body the wrong list.
    List firstList = (List) this.state[3];
    List secondList = (List) this.state[4];
    List thirdList = (List) this.state[5];
    JoinPoint joinPoint = (JoinPoint) this.state[6];
    Object ret =   WebClientContentAppService.getDetailedRecents_aroundBody16(service,  user, filterParams,  firstList,  secondList,  thirdList, joinPoint);
    return ret;
  }
}
