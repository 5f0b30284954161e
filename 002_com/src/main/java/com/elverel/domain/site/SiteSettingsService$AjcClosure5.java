/*
 * Around-advice closure that proceeds into updateSiteSettingsForSiteAdmin's body. It takes the
 * service from args[0] and the user, int and SiteAdminSiteParams from state slots 1 to 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure5 extends AroundClosure {
   public SiteSettingsService$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Only the int needs unboxing, and the body's result is returned unchanged.
      return SiteSettingsService.updateSiteSettingsForSiteAdmin_aroundBody4((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (SiteAdminSiteParams)state[3]);
   }
}
