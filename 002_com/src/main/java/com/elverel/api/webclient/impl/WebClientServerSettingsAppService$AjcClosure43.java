/*
 * Holds the service, user and join point for the task that updates monitored sheets, and on run
 * calls that void body and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure43 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure43(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// The task's effect happens only inside this call, and the closure itself keeps no result.
		WebClientServerSettingsAppService.runDataMonitoringUpdateMonitoredSheetsTask_aroundBody42(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
