/*
 * Stores a system-status call that takes the servlet request and forwards it to the static body
 * method when run is invoked.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure109 extends AroundClosure {
  public ClientXmlApiController$AjcClosure109(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The HttpServletRequest is read from slot 2, after the controller and the user. The join
    // point follows in slot 3.
    return ClientXmlApiController.getSystemStatus_aroundBody108((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (HttpServletRequest) state[2], (JoinPoint) state[3]);
  }
}
