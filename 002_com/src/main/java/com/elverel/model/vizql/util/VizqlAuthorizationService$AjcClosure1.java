/*
 * Closure through which the transaction aspect runs the real body of
 * VizqlAuthorizationService.getCapabilitiesForVizViewing.
 */
package com.elverel.model.vizql.util;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlAuthorizationService$AjcClosure1 extends AroundClosure {
  public VizqlAuthorizationService$AjcClosure1(Object[] args) {
    super(args);
  }

  /**
   * Takes the service from the run arguments, but takes the user, view id and authoring flag from
   * the captured state, unboxing the last two with Conversions.
   */
  public Object run(Object[] args) {
    Object[] state = this.state;
    return VizqlAuthorizationService.getCapabilitiesForVizViewing_aroundBody0(
            (VizqlAuthorizationService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]));
  }
}
