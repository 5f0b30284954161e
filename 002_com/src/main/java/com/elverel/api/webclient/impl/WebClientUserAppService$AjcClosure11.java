/*
 * Lets AspectJ around advice proceed into importExternalUsers and pass its result back.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure11 extends AroundClosure {
	public WebClientUserAppService$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The stored state is unpacked by position: service, user, list, two strings, join point;
		// the body's result is returned unchanged as Object.
		Object result = WebClientUserAppService.importExternalUsers_aroundBody10(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (List) state[2],
				(String) state[3], (String) state[4],
				(JoinPoint) state[5]);
		return result;
	}
}
