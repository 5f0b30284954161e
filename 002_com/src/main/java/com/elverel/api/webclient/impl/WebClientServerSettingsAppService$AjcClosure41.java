/*
 * Proceeds into the data monitoring fetcher body for one sheet. The state stores the sheet id
 * boxed, so run converts it back to an int before the call and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientServerSettingsAppService$AjcClosure41 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure41(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		// AspectJ's Conversions helper turns the boxed number in slot 2 into the primitive that
		// the body's int parameter needs.
		int sheetId = Conversions.intValue(temp[2]);
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[3];
		WebClientServerSettingsAppService.runDataMonitoringDataFetcherTaskForSheet_aroundBody40(ajc$this, authenticatedUser, sheetId, ajc$thisJoinPoint);
		return null;
	}
}
