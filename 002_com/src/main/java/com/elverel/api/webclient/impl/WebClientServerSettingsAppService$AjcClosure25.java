/*
 * Uses the same five-slot layout as the boolean case, but the value slot holds a String. Run calls
 * the string setting update body and returns null because that body produces nothing.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure25 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		String settingName = (String) temp[2];
		String settingValue = (String) temp[3];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[4];
		// Unchecked exceptions thrown by the body propagate out of run to the advice that
		// proceeded.
		WebClientServerSettingsAppService.updateStringServerSetting_aroundBody24(ajc$this, authenticatedUser, settingName, settingValue, ajc$thisJoinPoint);
		return null;
	}
}
