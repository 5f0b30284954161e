/*
 * AspectJ AroundClosure for getAccessibleSiteCount; run unboxes state slot 2 to boolean, passes it
 * along with the user and the os[0] service, and boxes the int count as an Integer.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure23 extends AroundClosure {
   public SiteService$AjcClosure23(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return Conversions.intObject(SiteService.getAccessibleSiteCount_aroundBody22((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.booleanValue(state[2])));
   }
}
