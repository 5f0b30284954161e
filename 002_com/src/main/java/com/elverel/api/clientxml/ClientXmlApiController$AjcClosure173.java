/*
 * Closure for the recommendationsTables body, which takes the user, twelve strings and two raw
 * lists. Seventeen state slots feed one static call, and its result is returned.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure173 extends AroundClosure {

public ClientXmlApiController$AjcClosure173(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Both lists are cast to raw List, so their element types are not checked here.
	return ClientXmlApiController.recommendationsTables_aroundBody172((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(String)state[8],(String)state[9],(String)state[10],(String)state[11],(String)state[12],(String)state[13],(List)state[14],(List)state[15],(JoinPoint)state[16]);
}
}
