/*
 * Replays a not-found handler, which receives the exception and the servlet response, through the
 * static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.exceptions.NotFoundException;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure149 extends AroundClosure {
  public ClientXmlApiController$AjcClosure149(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The body's result is not used here. It works by writing to the HttpServletResponse in slot
    // 2.
    ClientXmlApiController.handleNotFoundException_aroundBody148((ClientXmlApiController) state[0], (NotFoundException) state[1], (HttpServletResponse) state[2], (JoinPoint) state[3]);
    // The advice still expects an Object from run, so the closure returns null after the call.
    return null;
  }
}
