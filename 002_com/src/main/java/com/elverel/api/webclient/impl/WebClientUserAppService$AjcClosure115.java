/*
 * Lets AspectJ around advice proceed into updateRefreshFailureNotificationSetting with the
 * arguments stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure115 extends AroundClosure {
	public WebClientUserAppService$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 3 is a boxed Boolean that Conversions.booleanValue turns back into a primitive;
		// slot 2 is the string argument.
		WebClientUserAppService.updateRefreshFailureNotificationSetting_aroundBody114(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2],
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		// Null is returned because the body gives no value.
		return null;
	}
}
