/*
 * Calls the recommendations trainer body for a list of sites. The state carries the service, user,
 * site id list and join point, and run forwards all four and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure33 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure33(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		// The list is raw and its elements are never inspected here, so its contents reach the
		// body as given.
		List siteIds = (List) temp[2];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[3];
		WebClientServerSettingsAppService.runRecommendationsTrainerTaskForSites_aroundBody32(ajc$this, authenticatedUser, siteIds, ajc$thisJoinPoint);
		return null;
	}
}
