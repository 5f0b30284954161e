/*
 * Closure for the recommendationsTelemetry body. run forwards the user and four strings from state
 * and returns null, since that body has no result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure175 extends AroundClosure {

public ClientXmlApiController$AjcClosure175(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Seven slots are read: controller, user, four strings and the join point.
	ClientXmlApiController.recommendationsTelemetry_aroundBody174((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(JoinPoint)state[6]);
	return null;
}
}
