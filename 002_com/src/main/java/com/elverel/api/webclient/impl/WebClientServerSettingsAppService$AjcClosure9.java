/*
 * Proceeds into the worker process status body. The state holds the service, the user, a worker
 * process info view model and the join point, and run returns the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.WorkerProcessInfoViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientServerSettingsAppService$AjcClosure9 extends AroundClosure {
	public WebClientServerSettingsAppService$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] temp = this.state;
		WebClientServerSettingsAppService ajc$this = (WebClientServerSettingsAppService) temp[0];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) temp[1];
		// The view model sits at index 2, between the user and the join point, matching the body's
		// parameter order.
		WorkerProcessInfoViewModel workerProcessInfoViewModel = (WorkerProcessInfoViewModel) temp[2];
		JoinPoint ajc$thisJoinPoint = (JoinPoint) temp[3];
		return WebClientServerSettingsAppService.getWorkerProcessStatus_aroundBody8(ajc$this, authenticatedUser, workerProcessInfoViewModel, ajc$thisJoinPoint);
	}
}
