/*
 * Around closure that calls DataAlertService.updateDataAlertHistory_aroundBody132 and takes its
 * service, user, int, boolean and FailureCountAction from the captured state.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure133 extends AroundClosure {
	public DataAlertService$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Unlike the seven-slot updateDataAlertHistory closures, this one holds a single service
		// in slot 0, so each later slot index is one lower. The boolean result is boxed.
		return Conversions.booleanObject(DataAlertService.updateDataAlertHistory_aroundBody132((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (DataAlertService.FailureCountAction)state[4], (JoinPoint)state[5]));
	}
}
