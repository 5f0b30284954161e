/*
 * AspectJ AroundClosure for the void deleteSiteById body; the id in state slot 2 is cast to
 * Integer rather than unboxed, and run returns null after the call.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure31 extends AroundClosure {
   public SiteService$AjcClosure31(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      SiteService.deleteSiteById_aroundBody30((SiteService)os[0], (IAuthenticatedUser)state[1], (Integer)state[2]);
      return null;
   }
}
