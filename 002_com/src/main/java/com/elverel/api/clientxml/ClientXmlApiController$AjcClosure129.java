/*
 * Replays a refresh-token check that needs only the controller and one string.
 */
package com.elverel.api.clientxml;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure129 extends AroundClosure {
  public ClientXmlApiController$AjcClosure129(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The array has just three slots here: controller, string, join point. No user is involved in
    // this call.
    return ClientXmlApiController.isRefreshTokenEnabled_aroundBody128((ClientXmlApiController) state[0], (String) state[1], (JoinPoint) state[2]);
  }
}
