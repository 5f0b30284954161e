/*
 * Closure for getLexicon. The controller, the user, the language code and a boxed Integer come out
 * of state in that order, and the result is returned.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure29 extends AroundClosure {

public ClientXmlApiController$AjcClosure29(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	return ClientXmlApiController.getLexicon_aroundBody28((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(LanguageCode)state[2],(Integer)state[3],(JoinPoint)state[4]);
}
}
