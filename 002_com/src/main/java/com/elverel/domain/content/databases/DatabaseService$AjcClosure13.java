/*
 * Resumes an updateDatabase call from around advice, taking the target service and all arguments
 * from the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure13 extends AroundClosure {

	public DatabaseService$AjcClosure13(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Slots run service, user, database id, update params, then join point; the proceed array
		// is ignored.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; DatabaseUpdateParams params = (DatabaseUpdateParams) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		ret = DatabaseService.updateDatabase_aroundBody12(service, user, databaseId, params, joinPoint);
		return ret;
	}
}
