/*
 * Closure for checkDownloadableWorkbookExistence. Eight state slots are cast back, including a
 * boxed Integer and a boxed Boolean, and the body's result is returned to the advice.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure27 extends AroundClosure {

public ClientXmlApiController$AjcClosure27(Object[] args) {
	super(args);
}

public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	// Slot 3 is cast to Integer, not unboxed, so a null stored there is passed through as null.
	return ClientXmlApiController.checkDownloadableWorkbookExistence_aroundBody26((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(Integer)state[3],(Boolean)state[4],(LanguageCode)state[5],(HttpServletRequest)state[6],(JoinPoint)state[7]);
}
}
