/*
 * Carries four values in this order: the service, the user, the localization info and the join
 * point. On run it passes them to the getLocales body and returns what that body produces.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure13 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		// A state array built in another order makes these casts fail with ClassCastException.
		LocalizationInfo localizationInfo = (LocalizationInfo) temp[2];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[3];
		return WebClientServerSettingsAppService.getLocales_aroundBody12(ajc$this, authenticatedUser, localizationInfo, ajc$thisJoinPoint);
	}
}
