/*
 * Lets AspectJ around advice proceed into updateSuspendedDataAlertNotificationSetting with its
 * stored service, user, flag and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure125 extends AroundClosure {
	public WebClientUserAppService$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The flag arrives boxed in slot 2 and is unboxed with Conversions.booleanValue to match
		// the body's primitive parameter.
		WebClientUserAppService.updateSuspendedDataAlertNotificationSetting_aroundBody124(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.booleanValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
