/*
 * Around closure for DataAlertService.takeFailureCountAction: run unpacks the service, a user, a
 * DataAlert entity and two ints from its state array and calls the void body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure143 extends AroundClosure {
	public DataAlertService$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 3 and 4 are both ints, so the casts do not guard their order, and it must match
		// the order in which the state array was filled. Null is returned.
		DataAlertService.takeFailureCountAction_aroundBody142((DataAlertService)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
