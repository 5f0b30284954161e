/*
 * Proceeds into the body that lists user-selectable time zones, and the state array has only two
 * slots because that method takes no arguments besides the service instance.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure17 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure17(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		// Index 1 holds the join point here, not a user as in the closures that carry one.
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[1];
		return WebClientServerSettingsAppService.getUserSelectableTimeZones_aroundBody16(ajc$this, ajc$thisJoinPoint);
	}
}
