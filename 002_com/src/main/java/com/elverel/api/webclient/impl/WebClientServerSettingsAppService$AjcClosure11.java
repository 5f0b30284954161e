/*
 * Captures the service, the authenticated user and the join point, and on run forwards them to the
 * refresh token count body, returning its result to whichever advice proceeded.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure11 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		// The join point sits last in the array, after the method argument, so its index depends
		// on how many arguments the body takes.
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		return WebClientServerSettingsAppService.getTotalRefreshTokenCount_aroundBody10(ajc$this, authenticatedUser, ajc$thisJoinPoint);
	}
}
