/*
 * Per-site variant of the monitored sheets update closure: run unpacks the service, user and join
 * point from state, calls the body and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure45 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure45(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// Only three slots are read, so any extra entries in the state array are ignored.
		WebClientServerSettingsAppService.runDataMonitoringUpdateMonitoredSheetsTaskForSite_aroundBody44(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
