/*
 * Replays an authentication-exception handler from its stored arguments when the wrapping advice
 * proceeds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure141 extends AroundClosure {
  public ClientXmlApiController$AjcClosure141(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Slot 1 is cast only to Exception, not to a narrower type. Any stored exception therefore
    // reaches the body, followed by the string and the language.
    return ClientXmlApiController.handleAuthenticationException_aroundBody140((ClientXmlApiController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
