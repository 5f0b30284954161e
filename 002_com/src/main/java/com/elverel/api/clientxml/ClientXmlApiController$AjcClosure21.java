/*
 * Closure for getPublishedDS. run casts the user, a string, the paging parameters, a raw list and
 * the language code back out of state, then returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure21 extends AroundClosure {

public ClientXmlApiController$AjcClosure21(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	// The paging parameters are slot 3 and the list is slot 4.
	return ClientXmlApiController.getPublishedDS_aroundBody20((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(ClientXmlPagingParams)state[3],(List)state[4],(LanguageCode)state[5],(JoinPoint)state[6]);
}
}
