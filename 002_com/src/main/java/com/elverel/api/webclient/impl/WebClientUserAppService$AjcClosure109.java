/*
 * Lets AspectJ around advice proceed into updateUserStartPage with the argument array stored at
 * construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure109 extends AroundClosure {
	public WebClientUserAppService$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots are read in a fixed order that must match the body's parameters: service, user,
		// two strings, join point.
		WebClientUserAppService.updateUserStartPage_aroundBody108(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2], (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
