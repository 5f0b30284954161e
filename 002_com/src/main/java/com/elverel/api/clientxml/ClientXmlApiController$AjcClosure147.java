/*
 * Replays a handler that takes a PublishingConnectionCheckException specifically, along with a
 * string and a language.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.PublishingConnectionCheckException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure147 extends AroundClosure {
  public ClientXmlApiController$AjcClosure147(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Unlike the neighbouring handlers, slot 1 is cast to the specific
    // PublishingConnectionCheckException type. Storing any other exception there fails with
    // ClassCastException before the body runs.
    return ClientXmlApiController.handlePublishingConnectionCheckException_aroundBody146((ClientXmlApiController) state[0], (PublishingConnectionCheckException) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
