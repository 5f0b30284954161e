/*
 * Replays a captured call into getSiteUsersWithToken_aroundBody66 for around advice; it matches
 * the getSiteUsers closure except for the paging type.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParamsWithToken;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure67 extends AroundClosure {
   public WebClientUserAppService$AjcClosure67(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // state[3] must hold a PagingParamsWithToken rather than a PagingParams; everything else
      // keeps the service, user, localization, paging, filter, list, join point order.
      return WebClientUserAppService.getSiteUsersWithToken_aroundBody66((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (LocalizationInfo)state[2], (PagingParamsWithToken)state[3], (FilterParams)state[4], (List)state[5], (JoinPoint)state[6]);
   }
}
