/*
 * Closure for the file-too-large handler. run unpacks the controller, the exception, a string, a
 * language code and the join point from state and returns the handler body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.FileTooLargeException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure171 extends AroundClosure {

public ClientXmlApiController$AjcClosure171(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.handleFileTooLargeException_aroundBody170((ClientXmlApiController)state[0],(FileTooLargeException)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
