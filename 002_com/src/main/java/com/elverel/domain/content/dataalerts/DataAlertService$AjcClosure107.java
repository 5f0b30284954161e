/*
 * Around closure that replays a call to the body of DataAlertService.isAlertOwner, using the
 * service, user and DataAlert entity held in its state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure107 extends AroundClosure {
	public DataAlertService$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The DataAlert type is written fully qualified rather than imported, and the primitive
		// boolean answer is boxed with Conversions.booleanObject before it is returned.
		return Conversions.booleanObject(DataAlertService.isAlertOwner_aroundBody106((DataAlertService)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], (JoinPoint)state[3]));
	}
}
