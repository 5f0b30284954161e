/*
 * Around closure that runs the void body deleteDataAlertsRecipientByUser_aroundBody114 of
 * DataAlertService with a user and an int.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure115 extends AroundClosure {
	public DataAlertService$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target service comes from args[0] of run, while the user, the int and the join point
		// come from state slots 1 to 3. Null is returned afterwards.
		DataAlertService.deleteDataAlertsRecipientByUser_aroundBody114((DataAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
