/*
 * Around-advice closure that proceeds into saveSiteSettingsForServerAdminTransactional's body. It
 * takes the service from args[0], and the Site, UnmodifiableSite, user, SiteParams and boolean
 * from state slots 1 to 5.
 */
package com.elverel.domain.site;

import com.elverel.domain.site.util.UnmodifiableSite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure3 extends AroundClosure {
   public SiteSettingsService$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The casts depend on the slot order used when state was packed, and a shifted slot fails
      // with ClassCastException. The body's result goes back unchanged.
      return SiteSettingsService.saveSiteSettingsForServerAdminTransactional_aroundBody2((SiteSettingsService)args[0], (com.elverel.domain.site.entity.Site)state[1], (UnmodifiableSite)state[2], (IAuthenticatedUser)state[3], (SiteParams)state[4], Conversions.booleanValue(state[5]));
   }
}
