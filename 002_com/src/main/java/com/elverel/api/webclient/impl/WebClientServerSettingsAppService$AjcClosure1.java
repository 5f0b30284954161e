/*
 * Holds the service instance, authenticated user and join point so AspectJ around advice can later
 * proceed into the getServerSettings body; run unpacks them and returns that body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure1 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// Reads the state array passed to the constructor, and the args parameter of run is not
		// used.
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		return WebClientServerSettingsAppService.getServerSettings_aroundBody0(ajc$this, authenticatedUser, ajc$thisJoinPoint);
	}
}
