/*
 * Resumes an updateDatabase call from around advice, forwarding the saved user, database id string
 * and update params to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure11 extends AroundClosure {

	public DatabaseService$AjcClosure11(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; DatabaseUpdateParams params = (DatabaseUpdateParams) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		// Whatever the body returns is passed straight back to the advice as run's result, with no
		// conversion.
		ret = DatabaseService.updateDatabase_aroundBody10(service, user, databaseId, params, joinPoint);
		return ret;
	}
}
