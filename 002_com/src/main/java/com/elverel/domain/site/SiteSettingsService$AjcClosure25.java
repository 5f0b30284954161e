/*
 * Around-advice closure that proceeds into setSelfServiceScheduleForRefresh's body. It takes the
 * service from args[0] and the user, int and boolean from state slots 1 to 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure25 extends AroundClosure {
   public SiteSettingsService$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions unboxes the int and boolean, which are stored as objects in state.
      SiteSettingsService.setSelfServiceScheduleForRefresh_aroundBody24((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]));
      return null;
   }
}
