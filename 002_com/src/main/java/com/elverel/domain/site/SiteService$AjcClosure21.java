/*
 * AspectJ AroundClosure for SiteService's getSiteIds body; run takes the service from os[0] and
 * the user from state slot 1, and unboxes slots 2 and 3 to int.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure21 extends AroundClosure {
   public SiteService$AjcClosure21(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getSiteIds_aroundBody20((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]));
   }
}
