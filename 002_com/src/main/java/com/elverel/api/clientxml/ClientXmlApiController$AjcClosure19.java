/*
 * Closure for updateDatasourceJob, replaying fifteen stored values in order: controller, user, six
 * strings, a Boolean, two more strings, the client type, language code, request and join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure19 extends AroundClosure {

public ClientXmlApiController$AjcClosure19(Object[] args) {
	super(args);
}

/**
 * Declared to throw Throwable, so whatever the body throws propagates unchanged to the caller of
 * run.
 */
public Object run(Object[] args) throws Throwable {
	Object[] state = this.state;
	return ClientXmlApiController.updateDatasourceJob_aroundBody18((ClientXmlApiController)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(Boolean)state[8],(String)state[9],(String)state[10],(ClientType)state[11],(LanguageCode)state[12],(HttpServletRequest)state[13],(JoinPoint)state[14]);
}
}
