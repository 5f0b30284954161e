/*
 * AspectJ AroundClosure for SiteService's getSites body that takes two ints; run casts the service
 * from os[0] and the user from state, and unboxes state slots 2 and 3 to int.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure15 extends AroundClosure {
   public SiteService$AjcClosure15(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getSites_aroundBody14((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]));
   }
}
