/*
 * Lets AspectJ around advice proceed into getUsedWorkbookStorage with its stored arguments.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure137 extends AroundClosure {
	public WebClientUserAppService$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The state gives service, user, string and join point in that order, and the body's
		// result is returned as an Object.
		Object result = WebClientUserAppService.getUsedWorkbookStorage_aroundBody136(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2], (JoinPoint) state[3]);
		return result;
	}
}
