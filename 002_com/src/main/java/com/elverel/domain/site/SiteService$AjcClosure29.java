/*
 * AspectJ AroundClosure for the void updateSiteAvailability body; run unboxes state slot 2 to int,
 * casts slot 3 to ISite.Status, and returns null after the call.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure29 extends AroundClosure {
   public SiteService$AjcClosure29(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      SiteService.updateSiteAvailability_aroundBody28((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ISite.Status)state[3]);
      return null;
   }
}
