/*
 * Holds a public-workbook URL check, which takes four string arguments, and forwards it to the
 * static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure119 extends AroundClosure {
  public ClientXmlApiController$AjcClosure119(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Slots 2 to 5 are all Strings and are matched only by position. Changing their order changes
    // what the body receives without any cast failure.
    return ClientXmlApiController.validatePublicWorkbookUrl_aroundBody118((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], (JoinPoint) state[6]);
  }
}
