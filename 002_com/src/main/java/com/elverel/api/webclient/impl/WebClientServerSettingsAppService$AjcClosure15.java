/*
 * Stores the service, user and join point, then on run calls the getLanguages body with them and
 * hands back whatever that body returns.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure15 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The AroundClosure constructor keeps the array as state, so this reads the same objects
		// captured at the intercepted call.
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		return WebClientServerSettingsAppService.getLanguages_aroundBody14(ajc$this, authenticatedUser, ajc$thisJoinPoint);
	}
}
