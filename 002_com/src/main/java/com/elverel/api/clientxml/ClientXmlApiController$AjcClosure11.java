/*
 * Replays an upload-creation call that needs only the controller, the user and the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure11 extends AroundClosure {
  public ClientXmlApiController$AjcClosure11(Object[] state) {
    super(state);
  }
  
  /**
   * Because run declares Throwable, any checked exception from the body passes straight to the
   * advice that proceeded.
   */
  public Object run(Object[] ajc$args) throws Throwable {
    Object[] state = super.state;
    return ClientXmlApiController.fileUploadCreate_aroundBody10((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
  }
}
