/*
 * Defers the data monitoring reaper body until advice proceeds, then calls it with the stored
 * service, user and join point and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure47 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure47(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// This is a static call, so the service instance travels as the first argument instead of
		// being the receiver.
		WebClientServerSettingsAppService.runDataMonitoringReaperTask_aroundBody46(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
