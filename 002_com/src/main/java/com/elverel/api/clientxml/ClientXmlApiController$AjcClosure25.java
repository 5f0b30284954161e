/*
 * Closure for checkDownloadableWorkbookByLuid. Seven state slots supply the controller, user, a
 * string, a Boolean, the language code, the request and the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure25 extends AroundClosure {

public ClientXmlApiController$AjcClosure25(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	// The Boolean stays boxed, so a null in slot 3 reaches the body as null rather than failing
	// here.
	return ClientXmlApiController.checkDownloadableWorkbookByLuid_aroundBody24((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(Boolean)state[3],(LanguageCode)state[4],(HttpServletRequest)state[5],(JoinPoint)state[6]);
}
}
