/*
 * Lets AspectJ around advice proceed into updateUserLocalTimeZoneData with the arguments stored
 * when the closure was created.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure107 extends AroundClosure {
	public WebClientUserAppService$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 4 holds a boxed Boolean; Conversions.booleanValue unboxes it into the primitive the
		// body takes, while slot 2 stays an Integer.
		WebClientUserAppService.updateUserLocalTimeZoneData_aroundBody106(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				(Integer) state[2], (String) state[3],
				Conversions.booleanValue(state[4]),
				(JoinPoint) state[5]);
		// Null is returned because the body has no result.
		return null;
	}
}
