/*
 * Lets AspectJ around advice continue into the body of DataAlertService.getErrorCodeForUser by
 * replaying the arguments stored in this closure's state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure1 extends AroundClosure {
	public DataAlertService$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The slot order is fixed: service, user, two ints, a boolean, then the join point.
		// Conversions unboxes the primitives, and the result is returned without boxing.
		return DataAlertService.getErrorCodeForUser_aroundBody0((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
	}
}
