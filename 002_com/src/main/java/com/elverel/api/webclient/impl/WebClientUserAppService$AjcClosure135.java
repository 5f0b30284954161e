/*
 * Lets AspectJ around advice proceed into getUserRefreshTokenCount and return whatever the body
 * produces.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure135 extends AroundClosure {
	public WebClientUserAppService$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slots 0 to 4 are cast to service, user, two strings and join point, and the body's
		// result goes back unchanged as an Object.
		Object result = WebClientUserAppService.getUserRefreshTokenCount_aroundBody134(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2], (String) state[3],
				(JoinPoint) state[4]);
		return result;
	}
}
