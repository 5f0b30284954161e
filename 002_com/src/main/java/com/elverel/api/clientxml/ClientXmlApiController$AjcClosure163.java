/*
 * Closure for the unexpected-exception handler. run casts the five stored slots back to their
 * types and returns what the handler body yields.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure163 extends AroundClosure {

public ClientXmlApiController$AjcClosure163(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// A null slot passes through these casts unchanged and reaches the body as null.
	return ClientXmlApiController.handleUnexpectedException_aroundBody162((ClientXmlApiController)state[0],(Exception)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
