/*
 * Lets AspectJ around advice proceed into updateUserNlpHelpCenterStage with the stored service,
 * user, string and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure111 extends AroundClosure {
	public WebClientUserAppService$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		WebClientUserAppService.updateUserNlpHelpCenterStage_aroundBody110(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (String) state[2],
				(JoinPoint) state[3]);
		// Null stands for the result because the body is void.
		return null;
	}
}
