/*
 * Lets around advice proceed into getSiteUsers_aroundBody64 and returns the body's result
 * unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure65 extends AroundClosure {
   public WebClientUserAppService$AjcClosure65(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Seven slots: service, user, LocalizationInfo, PagingParams, FilterParams, list, join
      // point; a wrong type in any slot throws ClassCastException before the body runs.
      return WebClientUserAppService.getSiteUsers_aroundBody64((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (LocalizationInfo)state[2], (PagingParams)state[3], (FilterParams)state[4], (List)state[5], (JoinPoint)state[6]);
   }
}
