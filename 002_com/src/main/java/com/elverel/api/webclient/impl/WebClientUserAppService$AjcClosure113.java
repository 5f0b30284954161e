/*
 * Lets AspectJ around advice proceed into updateDisplayMode using the state array given to the
 * constructor.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure113 extends AroundClosure {
	public WebClientUserAppService$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The state is cast in order to service, user, string, then join point; the args of run
		// are not used.
		WebClientUserAppService.updateDisplayMode_aroundBody112((WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(JoinPoint) state[3]);
		return null;
	}
}
