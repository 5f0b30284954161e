/*
 * Carries a view lookup by identifier string for a given user and forwards it to the static body
 * method.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure135 extends AroundClosure {
  public ClientXmlApiController$AjcClosure135(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The call takes four slots: controller, user, identifier string, join point. The body's
    // result is returned to the advice as is.
    return ClientXmlApiController.getViewByLuid_aroundBody134((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
  }
}
