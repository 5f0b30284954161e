/*
 * Lets AspectJ around advice proceed into getUserSettings with the arguments stored when the
 * closure was built.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure101 extends AroundClosure {
	public WebClientUserAppService$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// State slots 0 to 4 are cast in order to service, user, two strings and join point; a
		// wrong type fails with ClassCastException.
		Object result = WebClientUserAppService.getUserSettings_aroundBody100(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(String) state[3], (JoinPoint) state[4]);
		return result;
	}
}
