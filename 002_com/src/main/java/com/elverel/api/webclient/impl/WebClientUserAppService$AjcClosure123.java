/*
 * Lets AspectJ around advice proceed into getSuspendedDataAlertNotificationSetting and return the
 * setting it reads.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure123 extends AroundClosure {
	public WebClientUserAppService$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The body's primitive boolean is boxed with Conversions.booleanObject, because run has to
		// return an Object.
		return Conversions.booleanObject(WebClientUserAppService.getSuspendedDataAlertNotificationSetting_aroundBody122(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (JoinPoint) state[2]));
	}
}
