/*
 * Around-advice closure that lets AspectJ advice proceed into updateSiteSettingsForServerAdmin's
 * body. It takes the service from args[0] and the other arguments from state slots 1 to 4.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure1 extends AroundClosure {
   public SiteSettingsService$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions unboxes the int and boolean, which are stored as objects in state.
      return SiteSettingsService.updateSiteSettingsForServerAdmin_aroundBody0((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (SiteParams)state[3], Conversions.booleanValue(state[4]));
   }
}
