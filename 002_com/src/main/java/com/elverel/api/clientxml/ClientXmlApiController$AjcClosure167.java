/*
 * Closure for the persistence-exception handler. It forwards the stored controller, exception,
 * string, language code and join point, and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure167 extends AroundClosure {

public ClientXmlApiController$AjcClosure167(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Slot 1 is typed only as Exception, so any subtype of it fits there.
	return ClientXmlApiController.handlePersistenceException_aroundBody166((ClientXmlApiController)state[0],(Exception)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
