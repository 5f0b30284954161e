/*
 * Keeps the arguments of a workbook-publishers request, including its paging parameters, and hands
 * them to the static body method when run is called.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure103 extends AroundClosure {
  public ClientXmlApiController$AjcClosure103(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The paging parameters sit in slot 2, between the user and the language. The state array must
    // keep that order, because each slot is cast by position.
    return ClientXmlApiController.getWorkbookPublishers_aroundBody102((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (ClientXmlPagingParams) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
  }
}
