/*
 * Lets AspectJ around advice proceed into updateSuspendedSubscriptionNotificationSetting with the
 * arguments stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure121 extends AroundClosure {
	public WebClientUserAppService$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 2 holds the flag as a boxed Boolean, which Conversions.booleanValue unboxes before
		// the void body runs.
		WebClientUserAppService.updateSuspendedSubscriptionNotificationSetting_aroundBody120(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.booleanValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
