/*
 * AspectJ AroundClosure for SiteService's getAllSiteLuids body; run passes the os[0] service and
 * the user from state slot 1, and returns the result as is.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure43 extends AroundClosure {
   public SiteService$AjcClosure43(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getAllSiteLuids_aroundBody42((SiteService)os[0], (IAuthenticatedUser)state[1]);
   }
}
