/*
 * Wraps the type-mismatch handler so around advice can run it. run reads five captured values from
 * state and returns whatever the body builds.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure153 extends AroundClosure {

public ClientXmlApiController$AjcClosure153(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Casts follow slot order 0 to 4, so a value stored in the wrong slot fails here with
	// ClassCastException.
	return ClientXmlApiController.handleTypeMismatchException_aroundBody152((ClientXmlApiController)state[0],(Exception)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
