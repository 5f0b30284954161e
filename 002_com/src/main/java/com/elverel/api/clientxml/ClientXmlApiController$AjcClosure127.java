/*
 * Holds a site switch, together with its servlet request and response, and replays it through the
 * static body method when run is called.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure127 extends AroundClosure {
  public ClientXmlApiController$AjcClosure127(Object[] state) {
    super(state);
  }
  
  public Object run(Object[] ajc$args) {
    Object[] state = super.state;
    // The request is in slot 3 and the response in slot 4, with the site string before them in
    // slot 2. The join point closes the array in slot 5.
    return ClientXmlApiController.switchSite_aroundBody126((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
  }
}
