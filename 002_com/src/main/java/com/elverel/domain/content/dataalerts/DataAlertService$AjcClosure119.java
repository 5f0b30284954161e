/*
 * Around closure that lets advice continue into DataAlertService.getUserRecipient, using the
 * service, user and int kept in its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure119 extends AroundClosure {
	public DataAlertService$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Only slot 2 is unboxed, and the body's return value is handed back without any
		// Conversions call.
		return DataAlertService.getUserRecipient_aroundBody118((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
	}
}
