/*
 * Around closure that, when run, calls the body of DataAlertService.hasCreateDataAlertCapability
 * with the service and user held in its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure103 extends AroundClosure {
	public DataAlertService$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The boolean result is boxed through Conversions.booleanObject because run returns
		// Object, and the join point is passed from the last slot.
		return Conversions.booleanObject(DataAlertService.hasCreateDataAlertCapability_aroundBody102((DataAlertService)state[0], (IAuthenticatedUser)state[1], (JoinPoint)state[2]));
	}
}
