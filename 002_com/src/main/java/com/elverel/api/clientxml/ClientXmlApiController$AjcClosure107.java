/*
 * Replays a workbook-or-datasource search from a saved argument array. The array holds an intent,
 * a query string, paging parameters and a list, and the closure forwards them to the static body
 * method.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure107 extends AroundClosure {
  public ClientXmlApiController$AjcClosure107(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The list in slot 5 is cast to a raw List, so the types of its elements are not checked here.
    // The join point always comes last, in slot 7.
    return ClientXmlApiController.searchWorkbooksOrDatasources_aroundBody106((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (Intent) state[2], (String) state[3], (ClientXmlPagingParams) state[4], (List) state[5], (LanguageCode) state[6], (JoinPoint) state[7]);
  }
}
