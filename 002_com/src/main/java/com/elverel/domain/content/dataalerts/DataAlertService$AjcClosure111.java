/*
 * Around closure that, when run, calls the void
 * DataAlertService.removeUsersFromDataAlert_aroundBody110 with values unpacked from its state
 * array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure111 extends AroundClosure {
	public DataAlertService$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every argument here, including the service in slot 0, is read from state, and run
		// returns null because the body is void.
		DataAlertService.removeUsersFromDataAlert_aroundBody110((DataAlertService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Set)state[3], (JoinPoint)state[4]);
		return null;
	}
}
