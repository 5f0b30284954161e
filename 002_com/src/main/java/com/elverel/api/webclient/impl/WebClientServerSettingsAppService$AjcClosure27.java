/*
 * Starts the directory groups sync body on run, using the service, user and join point captured at
 * construction. It returns null because that body has no result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure27 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// The sync body runs only when advice calls run, so constructing the closure starts
		// nothing.
		WebClientServerSettingsAppService.runActiveDirectoryGroupsSyncTask_aroundBody26(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
