/*
 * Lets AspectJ around advice proceed into deleteUserRefreshTokens with the arguments stored when
 * the closure was built.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure133 extends AroundClosure {
	public WebClientUserAppService$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The state is read in parameter order: service, user, string, join point; run's own args
		// are not used.
		WebClientUserAppService.deleteUserRefreshTokens_aroundBody132(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2], (JoinPoint) state[3]);
		return null;
	}
}
