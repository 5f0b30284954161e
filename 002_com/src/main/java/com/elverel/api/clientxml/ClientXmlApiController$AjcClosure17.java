/*
 * Closure for the updateDSPublish request body. Fifteen stored values are replayed in order: the
 * controller, the user, seven strings, a Boolean, another string, the client type, the language
 * code, the request and the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure17 extends AroundClosure {

public ClientXmlApiController$AjcClosure17(Object[] args) {
	super(args);
}

/**
 * Declared to throw Throwable, so any exception from the body reaches the caller of run as is.
 */
public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	return ClientXmlApiController.updateDSPublish_aroundBody16((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(String)state[8],(Boolean)state[9],(String)state[10],(ClientType)state[11],(LanguageCode)state[12],(HttpServletRequest)state[13],(JoinPoint)state[14]);
}
}
