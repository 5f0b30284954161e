/*
 * Carries a user-group membership check with two string arguments and forwards it to the static
 * body method.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure123 extends AroundClosure {
  public ClientXmlApiController$AjcClosure123(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The call is made with controller, user, two Strings, then the join point. Both strings are
    // matched by position alone.
    return ClientXmlApiController.checkUserGroupMembership_aroundBody122((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
  }
}
