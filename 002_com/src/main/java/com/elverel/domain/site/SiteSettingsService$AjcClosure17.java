/*
 * Around-advice closure that proceeds into setFlowParametersAnyTypeEnabled's body. It takes the
 * service from args[0] and the user, list and boolean from state slots 1 to 3.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSettingsService$AjcClosure17 extends AroundClosure {
   public SiteSettingsService$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      SiteSettingsService.setFlowParametersAnyTypeEnabled_aroundBody16((SiteSettingsService)args[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]));
      // The body returns nothing, so proceeding yields null.
      return null;
   }
}
