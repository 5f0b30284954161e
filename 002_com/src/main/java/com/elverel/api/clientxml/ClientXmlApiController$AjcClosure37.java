/*
 * Closure for getProjectPermissions. After the controller and user, state holds a string, the
 * language code, an Integer, a string, an Integer, then the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure37 extends AroundClosure {

public ClientXmlApiController$AjcClosure37(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.getProjectPermissions_aroundBody36((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(LanguageCode)state[3],(Integer)state[4],(String)state[5],(Integer)state[6],(JoinPoint)state[7]);
}
}
