/*
 * Forwards the unauthenticated server settings request. The state holds the service, localization
 * info and join point, with no user slot, and run returns the body's settings.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure3 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		// Index 1 holds localization info here because this method takes no authenticated user.
		LocalizationInfo localizationInfo = (LocalizationInfo) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		return WebClientServerSettingsAppService.getServerSettingsUnauthenticated_aroundBody2(ajc$this, localizationInfo, ajc$thisJoinPoint);
	}
}
