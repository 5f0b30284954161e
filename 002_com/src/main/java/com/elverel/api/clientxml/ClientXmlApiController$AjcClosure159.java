/*
 * Closure for the native-exception handler. It unpacks six state slots and returns the handler
 * body's result to the around advice that invoked it.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure159 extends AroundClosure {

public ClientXmlApiController$AjcClosure159(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Here the response comes after the language code, at slot 4, so callers must fill state in
	// that order.
	return ClientXmlApiController.handleNativeException_aroundBody158((ClientXmlApiController)state[0],(Exception)state[1],(String)state[2],(LanguageCode)state[3],(HttpServletResponse)state[4],(JoinPoint)state[5]);
}
}
