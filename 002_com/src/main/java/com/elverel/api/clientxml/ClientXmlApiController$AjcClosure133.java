/*
 * Replays a site lookup by identifier string. No user is part of this call.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure133 extends AroundClosure {
  public ClientXmlApiController$AjcClosure133(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) throws Throwable {
    Object[] state = super.state;
    // Slot 1 is the lookup string and slot 2 the language. Because run declares Throwable,
    // exceptions from the body reach the proceeding advice.
    return ClientXmlApiController.findSiteByLuid_aroundBody132((ClientXmlApiController) state[0], (String) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
  }
}
