/*
 * Carries the service, user and join point for resetting server settings, and on run forwards them
 * to the reset body, returning null because that body is void.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure49 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure49(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// Each run call performs the reset again with the same stored user.
		WebClientServerSettingsAppService.resetServerSettings_aroundBody48(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
