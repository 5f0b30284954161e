/*
 * Around-advice closure that proceeds into setDerivedPermissionsEnabledOnAllSites's body, using
 * the service from args[0] and the user from state slot 1.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteSettingsService$AjcClosure35 extends AroundClosure {
   public SiteSettingsService$AjcClosure35(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SiteSettingsService.setDerivedPermissionsEnabledOnAllSites_aroundBody34((SiteSettingsService)args[0], (IAuthenticatedUser)state[1]);
      // The body returns nothing, so proceeding yields null.
      return null;
   }
}
