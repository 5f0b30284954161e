/*
 * Around closure for DataAlertService.isUserActingOnSelf: run unpacks a service, a user and a Set
 * from the captured state and invokes the method body.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure105 extends AroundClosure {
	public DataAlertService$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The casts follow the slot order the closure was built with, so a reordered state array
		// would throw ClassCastException here. The boolean result is boxed.
		return Conversions.booleanObject(DataAlertService.isUserActingOnSelf_aroundBody104((DataAlertService)state[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]));
	}
}
