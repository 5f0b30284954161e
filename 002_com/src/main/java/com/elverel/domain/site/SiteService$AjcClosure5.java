/*
 * AspectJ AroundClosure for getRemainingSiteQuota; run passes the os[0] service and the user,
 * unboxing state slot 2 to int and slots 3 and 4 to long before the call.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure5 extends AroundClosure {
   public SiteService$AjcClosure5(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getRemainingSiteQuota_aroundBody4((SiteService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.longValue(state[3]), Conversions.longValue(state[4]));
   }
}
