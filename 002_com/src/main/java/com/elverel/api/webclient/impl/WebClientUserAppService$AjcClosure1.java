/*
 * Holds the arguments of one checkUserNames call as an AspectJ AroundClosure, so that around
 * advice can proceed into the real body.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure1 extends AroundClosure {
	public WebClientUserAppService$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// run ignores its args parameter and casts the stored state by position: service, user,
		// list, then join point.
		return WebClientUserAppService.checkUserNames_aroundBody0(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(List) state[2], (JoinPoint) state[3]);
	}
}
