/*
 * Around closure for DataAlertService.updateDataAlertHistory_aroundBody130, which takes a single
 * service, a user, an int, a boolean and a FailureCountAction.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure131 extends AroundClosure {
	public DataAlertService$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service comes from the args array given to run, while slots 1 to 5 come from state.
		// The boolean result is boxed before it is returned.
		return Conversions.booleanObject(DataAlertService.updateDataAlertHistory_aroundBody130((DataAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (DataAlertService.FailureCountAction)state[4], (JoinPoint)state[5]));
	}
}
