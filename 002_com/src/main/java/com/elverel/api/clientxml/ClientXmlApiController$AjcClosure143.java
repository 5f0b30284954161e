/*
 * Replays a permission-denied handler, passing the exception, a string and a language on to the
 * static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure143 extends AroundClosure {
  public ClientXmlApiController$AjcClosure143(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // These four arguments plus the join point keep the same positions as in the other
    // exception-handler closures, so the same state layout works for each of them.
    return ClientXmlApiController.handlePermissionDeniedException_aroundBody142((ClientXmlApiController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
