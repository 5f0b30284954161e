/*
 * Lets AspectJ around advice proceed into syncActiveDirectoryGroups with the stored service, user,
 * group list and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure131 extends AroundClosure {
	public WebClientUserAppService$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		WebClientUserAppService.syncActiveDirectoryGroups_aroundBody130(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (List) state[2],
				(JoinPoint) state[3]);
		// The body has no result to pass on, so null is returned to the advice.
		return null;
	}
}
