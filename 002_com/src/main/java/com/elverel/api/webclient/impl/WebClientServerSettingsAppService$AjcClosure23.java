/*
 * Five-slot closure that forwards the service, user, setting name, Boolean value and join point to
 * the body updating a boolean setting, then returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure23 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure23(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		String settingName = (String) temp[2];
		// The value stays a boxed Boolean, so a null in this slot reaches the body unchanged
		// rather than failing at this cast.
		Boolean settingValue = (Boolean) temp[3];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[4];
		WebClientServerSettingsAppService.updateBooleanServerSetting_aroundBody22(ajc$this, authenticatedUser, settingName, settingValue, ajc$thisJoinPoint);
		return null;
	}
}
