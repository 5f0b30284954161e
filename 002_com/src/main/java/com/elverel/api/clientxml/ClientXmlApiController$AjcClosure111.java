/*
 * Holds an identity search, made up of a query, a flag and a language, and replays it through the
 * static body method.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure111 extends AroundClosure {
  public ClientXmlApiController$AjcClosure111(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The query string is in slot 2 and the boxed flag in slot 3. Conversions.booleanValue turns
    // the flag into a primitive before the call. The run method reads no values from ajc$args.
    return ClientXmlApiController.searchIdentities_aroundBody110((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.booleanValue(state[3]), (LanguageCode) state[4], (JoinPoint) state[5]);
  }
}
