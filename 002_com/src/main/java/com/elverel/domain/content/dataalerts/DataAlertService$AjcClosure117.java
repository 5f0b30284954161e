/*
 * Around closure that runs DataAlertService.deleteDataAlertsRecipientByUser_aroundBody116, passing
 * the service, user and int stored in its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure117 extends AroundClosure {
	public DataAlertService$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All four values, the service included, are read from state. Conversions.intValue unboxes
		// slot 2, and run returns null because the body is void.
		DataAlertService.deleteDataAlertsRecipientByUser_aroundBody116((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
