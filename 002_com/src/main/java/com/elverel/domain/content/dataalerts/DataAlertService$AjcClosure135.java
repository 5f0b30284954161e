/*
 * Around closure that runs the void DataAlertService.takeSuspendAction_aroundBody134 with the
 * service, user, int and boolean held in its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure135 extends AroundClosure {
	public DataAlertService$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 2 and 3 are unboxed to int and boolean, and run returns null because the body has
		// no value to return.
		DataAlertService.takeSuspendAction_aroundBody134((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
