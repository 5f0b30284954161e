/*
 * Around closure that runs the void DataAlertService.takeSuspendAction_aroundBody136 with a user,
 * an int and a boolean.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure137 extends AroundClosure {
	public DataAlertService$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service instance is read from args[0] of run rather than from state, and slots 1 to
		// 4 of state supply the rest. Null is returned after the call.
		DataAlertService.takeSuspendAction_aroundBody136((DataAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
