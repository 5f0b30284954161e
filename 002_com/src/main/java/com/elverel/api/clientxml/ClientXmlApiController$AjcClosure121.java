/*
 * Replays a system-status call that takes no user, only two strings.
 */
package com.elverel.api.clientxml;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure121 extends AroundClosure {
  public ClientXmlApiController$AjcClosure121(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The strings sit in slots 1 and 2, directly after the controller, since there is no user
    // slot.
    return ClientXmlApiController.getSystemStatus_aroundBody120((ClientXmlApiController) state[0], (String) state[1], (String) state[2], (JoinPoint) state[3]);
  }
}
