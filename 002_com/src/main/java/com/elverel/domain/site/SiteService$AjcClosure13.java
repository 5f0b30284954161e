/*
 * AspectJ AroundClosure that runs SiteService's getAvailableUserQuota body with the service from
 * os[0] and the user cast from state slot 1, returning the result unchanged.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure13 extends AroundClosure {
   public SiteService$AjcClosure13(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getAvailableUserQuota_aroundBody12((SiteService)os[0], (IAuthenticatedUser)state[1]);
   }
}
