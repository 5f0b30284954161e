/*
 * Resumes a groupDatabases call from around advice, passing the saved user, set of database ids
 * and name to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure133 extends AroundClosure {

	public DatabaseService$AjcClosure133(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; Set databaseIds = (Set) state[2]; String name = (String) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		// The body's return value becomes run's result unchanged; the id set is raw, so its
		// element type is not checked here.
		ret = DatabaseService.groupDatabases_aroundBody132(service, user, databaseIds, name, joinPoint);
		return ret;
	}
}
