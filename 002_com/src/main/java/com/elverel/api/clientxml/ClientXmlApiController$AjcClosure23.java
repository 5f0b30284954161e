/*
 * Closure for checkDatasourceExistence, whose third argument is a primitive int held boxed in
 * state.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure23 extends AroundClosure {

public ClientXmlApiController$AjcClosure23(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	// Conversions.intValue unboxes slot 3 into the primitive int the body expects; the other slots
	// are plain casts.
	return ClientXmlApiController.checkDatasourceExistence_aroundBody22((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],Conversions.intValue(state[3]),(LanguageCode)state[4],(JoinPoint)state[5]);
}
}
