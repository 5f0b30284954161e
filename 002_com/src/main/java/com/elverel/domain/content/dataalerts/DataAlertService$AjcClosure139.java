/*
 * Around closure that runs the void DataAlertService.takeSuspendAction_aroundBody138, taking every
 * argument, the service included, from its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure139 extends AroundClosure {
	public DataAlertService$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 0 holds the service, slot 1 the user, slot 2 an int and slot 3 a boolean, and each
		// is cast or unboxed in that order. run returns null.
		DataAlertService.takeSuspendAction_aroundBody138((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
