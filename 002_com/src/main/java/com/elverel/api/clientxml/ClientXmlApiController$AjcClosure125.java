/*
 * Replays a session-info request made of the user and two strings.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure125 extends AroundClosure {
  public ClientXmlApiController$AjcClosure125(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Because slots 2 and 3 are both Strings, the casts cannot catch them being swapped, so the
    // stored order must match the body's parameter order.
    return ClientXmlApiController.getSessionInfo_aroundBody124((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
  }
}
