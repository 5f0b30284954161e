/*
 * Replays an upload-append call. That call passes an input stream, the user, identifying strings
 * and a numeric value to the static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure13 extends AroundClosure {
  public ClientXmlApiController$AjcClosure13(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) throws Throwable {
    Object[] state = super.state;
    // In this call the InputStream comes first in slot 1, ahead of the user. Conversions.longValue
    // unboxes slot 4 to a primitive long. Because run declares Throwable, checked exceptions from
    // the body pass through.
    return ClientXmlApiController.fileUploadAppend_aroundBody12((ClientXmlApiController) state[0], (InputStream) state[1], (IAuthenticatedUser) state[2], (String) state[3], Conversions.longValue(state[4]), (String) state[5], (String) state[6], (JoinPoint) state[7]);
  }
}
