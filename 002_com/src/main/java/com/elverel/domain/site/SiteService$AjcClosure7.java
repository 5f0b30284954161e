/*
 * AspectJ AroundClosure for the void verifyStorageQuota body; slot 2 is cast to Long rather than
 * unboxed, slot 3 is unboxed to int, slot 4 is cast to String, and run returns null.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure7 extends AroundClosure {
   public SiteService$AjcClosure7(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      SiteService.verifyStorageQuota_aroundBody6((SiteService)os[0], (IAuthenticatedUser)state[1], (Long)state[2], Conversions.intValue(state[3]), (String)state[4]);
      return null;
   }
}
