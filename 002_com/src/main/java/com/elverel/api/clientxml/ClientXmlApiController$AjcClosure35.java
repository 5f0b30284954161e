/*
 * Closure for getMetadata. Eight slots hold the controller, the user, three strings, the language
 * code, the request and the join point, replayed in that order.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure35 extends AroundClosure {

public ClientXmlApiController$AjcClosure35(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.getMetadata_aroundBody34((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],(String)state[4],(LanguageCode)state[5],(HttpServletRequest)state[6],(JoinPoint)state[7]);
}
}
