/*
 * Closure for getPreferredRefreshOption. It passes the controller, the user, one string and the
 * join point from its four state slots and returns the result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure177 extends AroundClosure {

public ClientXmlApiController$AjcClosure177(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.getPreferredRefreshOption_aroundBody176((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(JoinPoint)state[3]);
}
}
