/*
 * Around closure that lets advice continue into DataAlertService.updateFailureCount, passing the
 * service, a DataAlert entity and a FailureCountAction from its state.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure141 extends AroundClosure {
	public DataAlertService$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body yields an int, which Conversions.intObject boxes so that run can return it. The
		// join point from slot 3 is passed last.
		return Conversions.intObject(DataAlertService.updateFailureCount_aroundBody140((DataAlertService)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1], (DataAlertService.FailureCountAction)state[2], (JoinPoint)state[3]));
	}
}
