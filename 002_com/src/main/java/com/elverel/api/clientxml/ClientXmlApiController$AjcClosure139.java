/*
 * Replays a handler for a permission-modification exception, passing on the exception, a string
 * and a language.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure139 extends AroundClosure {
  public ClientXmlApiController$AjcClosure139(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The slot layout matches the other exception handlers: controller, Exception, String,
    // LanguageCode, JoinPoint. Any Exception subtype is accepted in slot 1.
    return ClientXmlApiController.handlePermissionModificationException_aroundBody138((ClientXmlApiController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
