/*
 * Around-advice closure that proceeds into updateSiteDefaultStartPage's body. It takes the service
 * from args[0] and the user and String from state slots 1 and 2.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SiteSettingsService$AjcClosure9 extends AroundClosure {
   public SiteSettingsService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SiteSettingsService.updateSiteDefaultStartPage_aroundBody8((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], (String)state[2]);
      // The body returns nothing, so proceeding yields null.
      return null;
   }
}
