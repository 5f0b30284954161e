/*
 * AspectJ AroundClosure for SiteService's hasAvailableUserQuota body; run takes the service from
 * os[0], takes the user and an unboxed int from its stored state, and boxes the boolean result.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure11 extends AroundClosure {
   public SiteService$AjcClosure11(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return Conversions.booleanObject(SiteService.hasAvailableUserQuota_aroundBody10((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2])));
   }
}
