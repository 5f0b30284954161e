/*
 * Resumes an ungroupDatabase call from around advice, passing the saved user, database id and
 * boolean flag to the static body method and returning its result.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure137 extends AroundClosure {

	public DatabaseService$AjcClosure137(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; boolean flag = Conversions.booleanValue(state[3]); JoinPoint joinPoint = (JoinPoint) state[4];
		// The flag was stored boxed at index 3 and is unboxed with Conversions.booleanValue before
		// the call.
		ret = DatabaseService.ungroupDatabase_aroundBody136(service, user, databaseId, flag, joinPoint);
		return ret;
	}
}
