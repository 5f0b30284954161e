/*
 * Lets advice proceed into updating a schedule frequency setting. Run unpacks the service, user,
 * setting name, frequency model and join point from five slots and calls the void update body.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.ScheduleFrequencyModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure21 extends AroundClosure {
	/**
	 * Expects an array of exactly this layout, because a shorter one fails at the index reads in
	 * run.
	 */
	public WebClientServerSettingsAppService$AjcClosure21(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		String settingName = (String) temp[2];
		ScheduleFrequencyModel scheduleFrequencyModel = (ScheduleFrequencyModel) temp[3];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[4];
		WebClientServerSettingsAppService.updateScheduleFrequencyServerSetting_aroundBody20(ajc$this, authenticatedUser, settingName, scheduleFrequencyModel, ajc$thisJoinPoint);
		// The update body returns nothing, but run must return an Object, so null is passed back
		// to the advice.
		return null;
	}
}
