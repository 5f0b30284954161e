/*
 * AspectJ AroundClosure for getExtractEncryptionModeLocked, which takes no user; state slot 1 is
 * unboxed to int and slot 2 to boolean, and both are passed with the os[0] service.
 */
package com.elverel.domain.site;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure37 extends AroundClosure {
   public SiteService$AjcClosure37(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return SiteService.getExtractEncryptionModeLocked_aroundBody36((SiteService)os[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]));
   }
}
