/*
 * Lets advice proceed into the view recommendations trainer body for several sites, unpacking the
 * service, user, raw site id list and join point from four state slots.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure39 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure39(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		List siteIds = (List) temp[2];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[3];
		// An empty or null list is passed on as is, because nothing in run checks it.
		WebClientServerSettingsAppService.runViewRecommendationsTrainerTaskForSites_aroundBody38(ajc$this, authenticatedUser, siteIds, ajc$thisJoinPoint);
		return null;
	}
}
