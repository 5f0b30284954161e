/*
 * Lets AspectJ around advice proceed into updateMarkAnimationEnabledSetting with the arguments
 * held in its state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure129 extends AroundClosure {
	public WebClientUserAppService$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 2 is unboxed from Boolean with Conversions.booleanValue; the void body leaves run
		// to return null.
		WebClientUserAppService.updateMarkAnimationEnabledSetting_aroundBody128(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.booleanValue(state[2]),
				(JoinPoint) state[3]);
		return null;
	}
}
