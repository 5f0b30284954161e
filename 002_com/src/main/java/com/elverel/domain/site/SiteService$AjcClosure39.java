/*
 * AspectJ AroundClosure for getSiteLuidOrEmptyStringForUser; run passes the os[0] service and the
 * user from state slot 1, and returns the result unchanged.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure39 extends AroundClosure {
   public SiteService$AjcClosure39(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getSiteLuidOrEmptyStringForUser_aroundBody38((SiteService)os[0], (IAuthenticatedUser)state[1]);
   }
}
