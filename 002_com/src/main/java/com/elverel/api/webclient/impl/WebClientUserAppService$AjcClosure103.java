/*
 * Lets AspectJ around advice proceed into updateUserLanguage using the argument array stored at
 * construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure103 extends AroundClosure {
	public WebClientUserAppService$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		WebClientUserAppService.updateUserLanguage_aroundBody102(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2], (String) state[3],
				(JoinPoint) state[4]);
		// The body returns nothing, so null is handed back to the advice as the result of
		// proceeding.
		return null;
	}
}
