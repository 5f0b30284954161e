/*
 * Carries a job-status request and passes it on to the static body method once the advice
 * proceeds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure105 extends AroundClosure {
  public ClientXmlApiController$AjcClosure105(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // Slots 2 to 4 are all Strings, so their casts cannot tell them apart. Putting them in the
    // wrong order would pass the wrong values without raising an error.
    return ClientXmlApiController.getJobStatus_aroundBody104((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
  }
}
