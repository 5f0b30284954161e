/*
 * Defers the recommendations trainer task body until advice proceeds. Run then reads the service,
 * user and join point from state and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure29 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// Slot 1 must hold an IAuthenticatedUser, or the cast above fails before the task body is
		// reached.
		WebClientServerSettingsAppService.runRecommendationsTrainerTask_aroundBody28(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
