/*
 * Replays a handler for a user-related exception with its message string and language, so advice
 * can wrap the handler itself.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure137 extends AroundClosure {
  public ClientXmlApiController$AjcClosure137(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The exception is in slot 1 and is cast only to Exception, so every subclass passes. The
    // string and the language follow.
    return ClientXmlApiController.handleUserException_aroundBody136((ClientXmlApiController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
