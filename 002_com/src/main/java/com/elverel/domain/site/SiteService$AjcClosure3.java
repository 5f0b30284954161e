/*
 * AspectJ AroundClosure for SiteService's updateSiteLuid body; run passes the os[0] service, the
 * user, an int unboxed from slot 2, and the String in slot 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure3 extends AroundClosure {
   public SiteService$AjcClosure3(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.updateSiteLuid_aroundBody2((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3]);
   }
}
