/*
 * Closure for getKeychainAvailability. It forwards the controller, the user and one string from
 * state, along with the join point, and returns the result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure31 extends AroundClosure {

public ClientXmlApiController$AjcClosure31(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	return ClientXmlApiController.getKeychainAvailability_aroundBody30((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(JoinPoint)state[3]);
}
}
