/*
 * Around closure that calls DataAlertService.updateDataAlertHistory_aroundBody126 with values from
 * its state array, passing the join point last.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure127 extends AroundClosure {
	public DataAlertService$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The two leading slots are each cast to DataAlertService. Slot 3 is unboxed to int, slot
		// 4 to boolean and slot 5 is cast to FailureCountAction, and the boolean result is boxed.
		return Conversions.booleanObject(DataAlertService.updateDataAlertHistory_aroundBody126((DataAlertService)state[0], (DataAlertService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (DataAlertService.FailureCountAction)state[5], (JoinPoint)state[6]));
	}
}
