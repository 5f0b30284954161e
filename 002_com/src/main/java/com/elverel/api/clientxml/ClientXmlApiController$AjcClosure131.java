/*
 * Keeps the arguments of a site-listing request and forwards them when the advice proceeds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure131 extends AroundClosure {
  public ClientXmlApiController$AjcClosure131(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Slots are cast in the order controller, user, language, join point. The return value of the
    // body is handed back to the advice unchanged.
    return ClientXmlApiController.listSites_aroundBody130((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
  }
}
