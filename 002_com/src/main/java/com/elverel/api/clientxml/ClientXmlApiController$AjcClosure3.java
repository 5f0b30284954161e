/*
 * Closure for getProjects. Eight state slots carry the controller, user, a string, an Intent, a
 * primitive boolean, an Integer, the language code and the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure3 extends AroundClosure {

public ClientXmlApiController$AjcClosure3(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	// Conversions.booleanValue unboxes slot 4 for the body's boolean parameter, while the Integer
	// in slot 5 stays boxed.
	return ClientXmlApiController.getProjects_aroundBody2((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(Intent)state[3],Conversions.booleanValue(state[4]),(Integer)state[5],(LanguageCode)state[6],(JoinPoint)state[7]);
}
}
