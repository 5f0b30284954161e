/*
 * Around closure that runs DataAlertService.isAlertEvaluationFixed, taking the service and three
 * int values from its captured state.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure145 extends AroundClosure {
	public DataAlertService$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// All three ints go through Conversions.intValue in slot order 1 to 3, so that order must
		// match the body's parameters. The boolean result is boxed.
		return Conversions.booleanObject(DataAlertService.isAlertEvaluationFixed_aroundBody144((DataAlertService)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]));
	}
}
