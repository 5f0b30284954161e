/*
 * Holds the arguments of a default-project call and, when the wrapping advice proceeds, replays
 * that call through the controller's static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure1 extends AroundClosure {
  public ClientXmlApiController$AjcClosure1(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) throws Throwable {
    Object[] state = super.state;
    // Slots are read in the order controller, user, boxed flag, language, join point, and ajc$args
    // is ignored. Conversions.booleanValue unboxes the flag in slot 2 into the primitive boolean
    // that the body takes.
    return ClientXmlApiController.getDefaultProject_aroundBody0((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], Conversions.booleanValue(state[2]), (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
