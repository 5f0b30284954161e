/*
 * Forwards the stored service, user and join point to the per-site view recommendations trainer
 * body when advice proceeds, and returns null because nothing comes back.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure37 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		// The cast does not reject null, so a null user in state is passed on to the body.
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[2];
		WebClientServerSettingsAppService.runViewRecommendationsTrainerTaskForSite_aroundBody36(ajc$this, authenticatedUser, ajc$thisJoinPoint);
		return null;
	}
}
