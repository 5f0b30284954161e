/*
 * Closure for getGroupMembers. Two boxed Integers sit between the user and the language code in
 * state, and run returns the body's result without declaring checked exceptions.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure33 extends AroundClosure {

public ClientXmlApiController$AjcClosure33(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.getGroupMembers_aroundBody32((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(Integer)state[2],(Integer)state[3],(LanguageCode)state[4],(JoinPoint)state[5]);
}
}
