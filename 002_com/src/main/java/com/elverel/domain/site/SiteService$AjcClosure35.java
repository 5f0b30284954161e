/*
 * AspectJ AroundClosure for SiteService's getExistingSiteIds body; run passes the os[0] service,
 * plus the user and a raw Collection from state slots 1 and 2.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteService$AjcClosure35 extends AroundClosure {
   public SiteService$AjcClosure35(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getExistingSiteIds_aroundBody34((SiteService)os[0], (IAuthenticatedUser)state[1], (Collection)state[2]);
   }
}
