/*
 * Lets AspectJ around advice proceed into updateUserLocale with the stored service, user, two
 * strings and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure105 extends AroundClosure {
	public WebClientUserAppService$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		WebClientUserAppService.updateUserLocale_aroundBody104((WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(String) state[3], (JoinPoint) state[4]);
		// The result is null because the body is void.
		return null;
	}
}
