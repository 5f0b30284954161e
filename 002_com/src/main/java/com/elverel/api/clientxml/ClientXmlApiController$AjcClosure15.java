/*
 * Replays an upload-status lookup for one upload identified by a string.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure15 extends AroundClosure {
  public ClientXmlApiController$AjcClosure15(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) throws Throwable {
    Object[] state = super.state;
    // The slots are controller, user, identifier string, join point. Because run declares
    // Throwable, the body's checked exceptions pass to the advice.
    return ClientXmlApiController.fileUploadStatus_aroundBody14((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
  }
}
