/*
 * Keeps the arguments of a password-reset request and forwards them when the advice proceeds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure115 extends AroundClosure {
  public ClientXmlApiController$AjcClosure115(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // There are four slots in order: controller, user, language, then join point. Adding a
    // parameter to the body means shifting this order.
    return ClientXmlApiController.resetPassword_aroundBody114((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
  }
}
