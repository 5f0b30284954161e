/*
 * Around closure for DataAlertService.updateDataAlertHistory_aroundBody120. run rebuilds two
 * service references, a user, an int, a boolean and a FailureCountAction from state and calls the
 * body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure121 extends AroundClosure {
	public DataAlertService$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// FailureCountAction is a nested type of DataAlertService. State slots 3 and 4 are unboxed
		// with Conversions, and the boolean result is boxed to fit the Object return type.
		return Conversions.booleanObject(DataAlertService.updateDataAlertHistory_aroundBody120((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (DataAlertService.FailureCountAction)state[5], (JoinPoint)state[6]));
	}
}
