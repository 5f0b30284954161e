/*
 * Resumes a groupDatabases call from around advice, taking the target and every argument from the
 * state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure135 extends AroundClosure {

	public DatabaseService$AjcClosure135(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Slots run service, user, id set, name, then join point; no primitive unboxing is needed.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; Set databaseIds = (Set) state[2]; String name = (String) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		ret = DatabaseService.groupDatabases_aroundBody134(service, user, databaseIds, name, joinPoint);
		return ret;
	}
}
