/*
 * Replays a recent-tags lookup from its stored arguments when the surrounding advice lets the call
 * continue.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure101 extends AroundClosure {
  public ClientXmlApiController$AjcClosure101(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Each slot is cast back in the order controller, user, language, join point. A slot holding
    // the wrong type fails with ClassCastException.
    return ClientXmlApiController.getRecentTags_aroundBody100((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
  }
}
