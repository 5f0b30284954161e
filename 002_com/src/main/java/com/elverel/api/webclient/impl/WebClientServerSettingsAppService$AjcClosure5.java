/*
 * Two-slot closure for the local authentication configuration body: run takes the service and join
 * point from state and returns that body's result.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure5 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure5(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[1];
		// No user is stored, so this body is reached without any caller identity from the closure.
		return WebClientServerSettingsAppService.getLocalAuthenticationConfiguration_aroundBody4(ajc$this, ajc$thisJoinPoint);
	}
}
