/*
 * Closure for the view recommendations trainer task: on run it passes the captured service, user
 * and join point to that void body and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure35 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure35(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// Each call to run invokes the body again with the same state, so calling it twice starts
		// the task twice.
		WebClientServerSettingsAppService.runViewRecommendationsTrainerTask_aroundBody34(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
