/*
 * Around closure that calls DataAlertService.updateDataAlertHistory_aroundBody122 with the seven
 * values held in its state array, the last of which is the join point.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure123 extends AroundClosure {
	public DataAlertService$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to DataAlertService and passed separately. The int and
		// boolean in slots 3 and 4 are unboxed before the call, and the result is boxed after it.
		return Conversions.booleanObject(DataAlertService.updateDataAlertHistory_aroundBody122((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (DataAlertService.FailureCountAction)state[5], (JoinPoint)state[6]));
	}
}
