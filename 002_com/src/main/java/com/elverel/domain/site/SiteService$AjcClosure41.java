/*
 * AspectJ AroundClosure for isTieredSiteCapacitiesEnabled, which takes no user; run unboxes state
 * slot 1 to int and boxes the boolean result.
 */
package com.elverel.domain.site;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteService$AjcClosure41 extends AroundClosure {
   public SiteService$AjcClosure41(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return Conversions.booleanObject(SiteService.isTieredSiteCapacitiesEnabled_aroundBody40((SiteService)os[0], Conversions.intValue(state[1])));
   }
}
