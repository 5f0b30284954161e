/*
 * Lets AspectJ around advice proceed into getSuspendedSubscriptionNotificationSetting and hand
 * back its boolean result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure119 extends AroundClosure {
	public WebClientUserAppService$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// run must return Object, so Conversions.booleanObject boxes the body's primitive boolean;
		// the state supplies service, user and join point.
		return Conversions.booleanObject(WebClientUserAppService.getSuspendedSubscriptionNotificationSetting_aroundBody118(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (JoinPoint) state[2]));
	}
}
