/*
 * Two-slot closure for the site time zone body, holding the service instance at index 0 and the
 * join point at index 1 and forwarding both unchanged on run.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure19 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[1];
		// The body's result is returned directly, so advice that proceeds receives it as an
		// Object.
		return WebClientServerSettingsAppService.getUserSelectableSiteTimeZones_aroundBody18(ajc$this, ajc$thisJoinPoint);
	}
}
