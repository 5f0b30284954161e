/*
 * Around closure for DataAlertService.createDataAlertForView: run unpacks the service, a user, an
 * int and the DataAlertCreateParams from state and calls the body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure13 extends AroundClosure {
	public DataAlertService$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// DataAlertCreateParams is nested in IDataAlertService. The body's int result is boxed
		// with Conversions.intObject before run returns it.
		return Conversions.intObject(DataAlertService.createDataAlertForView_aroundBody12((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IDataAlertService.DataAlertCreateParams)state[3], (JoinPoint)state[4]));
	}
}
