/*
 * Around-advice closure that proceeds into enableCatalogingOnAllSites's body, using the service
 * from args[0] and the user from state slot 1.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure21 extends AroundClosure {
   public SiteSettingsService$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The int result is boxed to fit run's Object return type.
      return Conversions.intObject(SiteSettingsService.enableCatalogingOnAllSites_aroundBody20((SiteSettingsService)args[0], (IAuthenticatedUser)state[1]));
   }
}
