/*
 * Replays a handler for a publishing-overwrite exception when the advice around it proceeds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure145 extends AroundClosure {
  public ClientXmlApiController$AjcClosure145(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The exception slot is cast to Exception, and the message string and the language follow it.
    // The body's result is returned unchanged to the advice.
    return ClientXmlApiController.handlePublishingOverwriteException_aroundBody144((ClientXmlApiController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
