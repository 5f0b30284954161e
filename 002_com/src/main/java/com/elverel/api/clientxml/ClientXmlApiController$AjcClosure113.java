/*
 * Replays an identity lookup whose request body arrives as a JAXBElement. The element and the
 * language are passed on to the static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.xml.bind.JAXBElement;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure113 extends AroundClosure {
  public ClientXmlApiController$AjcClosure113(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Slot 2 is cast to a raw JAXBElement, so the type of its wrapped value is not checked at this
    // point.
    return ClientXmlApiController.lookupIdentities_aroundBody112((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (JAXBElement) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
