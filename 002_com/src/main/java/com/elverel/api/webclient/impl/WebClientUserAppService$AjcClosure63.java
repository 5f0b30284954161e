/*
 * Replays a captured call into getUsers_aroundBody62 when around advice proceeds, passing
 * localization, paging and filter objects along with the user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure63 extends AroundClosure {
   public WebClientUserAppService$AjcClosure63(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Nine slots in call order: service, user, localization, paging, filter, list, two boxed
      // Booleans, then the join point; the Booleans are not unboxed, so null passes through.
      return WebClientUserAppService.getUsers_aroundBody62((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (LocalizationInfo)state[2], (PagingParams)state[3], (FilterParams)state[4], (List)state[5], (Boolean)state[6], (Boolean)state[7], (JoinPoint)state[8]);
   }
}
