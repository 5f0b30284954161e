/*
 * AspectJ AroundClosure for SiteService's getTotalStorageUsed body; run passes the os[0] service,
 * plus the user and a raw Set from state slots 1 and 2.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure9 extends AroundClosure {
   public SiteService$AjcClosure9(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getTotalStorageUsed_aroundBody8((SiteService)os[0], (IAuthenticatedUser)state[1], (Set)state[2]);
   }
}
