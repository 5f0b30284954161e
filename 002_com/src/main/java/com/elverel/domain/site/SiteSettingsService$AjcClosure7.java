/*
 * Around-advice closure that proceeds into updateSiteDefaultStartPageSystemAdmin's body. It takes
 * the service from args[0] and the user, String and int from state slots 1 to 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure7 extends AroundClosure {
   public SiteSettingsService$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SiteSettingsService.updateSiteDefaultStartPageSystemAdmin_aroundBody6((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], (String)state[2], Conversions.intValue(state[3]));
      // The body returns nothing, so proceeding yields null.
      return null;
   }
}
