/*
 * Replays a quota request that carries two strings alongside the user.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure117 extends AroundClosure {
  public ClientXmlApiController$AjcClosure117(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The two String slots, 2 and 3, are passed in their stored order. The casts cannot detect if
    // the two are swapped.
    return ClientXmlApiController.getQuota_aroundBody116((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
  }
}
