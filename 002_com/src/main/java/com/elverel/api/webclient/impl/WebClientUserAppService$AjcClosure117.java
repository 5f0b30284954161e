/*
 * Lets AspectJ around advice proceed into updateNotificationSetting with the service, user,
 * string, flag and join point stored in its state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure117 extends AroundClosure {
	public WebClientUserAppService$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The flag in slot 3 is unboxed with Conversions.booleanValue before the call, since the
		// state array holds only objects.
		WebClientUserAppService.updateNotificationSetting_aroundBody116(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2],
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		return null;
	}
}
