/*
 * Stores the service, authenticated user and join point and, when advice proceeds, calls the
 * server info body and returns what it produces.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure7 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure7(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// state is the AroundClosure field set by super(args) in the constructor.
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		return WebClientServerSettingsAppService.getServerInfo_aroundBody6(ajc$this, authenticatedUser, ajc$thisJoinPoint);
	}
}
