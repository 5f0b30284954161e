/*
 * AspectJ AroundClosure for SiteService's getSiteCount body; run passes the os[0] service and the
 * user from state slot 1, then boxes the int result into an Integer.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure33 extends AroundClosure {
   public SiteService$AjcClosure33(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return Conversions.intObject(SiteService.getSiteCount_aroundBody32((SiteService)os[0], (IAuthenticatedUser)state[1]));
   }
}
