/*
 * Lets AspectJ around advice proceed into getMarkAnimationEnabledSetting and pass its answer back.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure127 extends AroundClosure {
	public WebClientUserAppService$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Conversions.booleanObject boxes the body's boolean, because the closure's run method has
		// to return an Object.
		return Conversions.booleanObject(WebClientUserAppService.getMarkAnimationEnabledSetting_aroundBody126(
				(WebClientUserAppService) state[0],
				(IAuthenticatedUser) state[1], (JoinPoint) state[2]));
	}
}
