/*
 * Closure for the throttled-API handler. Its six captured values, including the servlet response,
 * are cast back from state and passed on, and the body's result is returned to the advice.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.ThrottledApiException;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure157 extends AroundClosure {

public ClientXmlApiController$AjcClosure157(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// The response sits at slot 2, ahead of the string and language code, so state must be filled
	// in that order.
	return ClientXmlApiController.handleThrottledApiException_aroundBody156((ClientXmlApiController)state[0],(ThrottledApiException)state[1],(HttpServletResponse)state[2],(String)state[3],(LanguageCode)state[4],(JoinPoint)state[5]);
}
}
