/*
 * Around closure for the void body removeUsersFromDataAlert_aroundBody108 of DataAlertService. run
 * forwards a user, an int and a Set and returns null.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertService$AjcClosure109 extends AroundClosure {
	public DataAlertService$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service instance is taken from the args passed to run rather than from state[0],
		// while the other values still come from the captured state.
		DataAlertService.removeUsersFromDataAlert_aroundBody108((DataAlertService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Set)state[3], (JoinPoint)state[4]);
		return null;
	}
}
