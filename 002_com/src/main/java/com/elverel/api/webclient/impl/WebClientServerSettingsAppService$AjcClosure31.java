/*
 * Holds the service, user and join point for the per-site recommendations trainer body and calls
 * it when advice proceeds, returning null because the body is void.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure31 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		// The join point object stored at construction is passed through unchanged to the body.
		WebClientServerSettingsAppService.runRecommendationsTrainerTaskForSite_aroundBody30(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
