/*
 * Resumes an ungroupDatabase call from around advice, reading the target and every argument from
 * the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure139 extends AroundClosure {

	public DatabaseService$AjcClosure139(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// The boolean at index 3 is stored boxed and unboxed via Conversions.booleanValue; the
		// body's result is returned.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; boolean flag = Conversions.booleanValue(state[3]); JoinPoint joinPoint = (JoinPoint) state[4];
		ret = DatabaseService.ungroupDatabase_aroundBody138(service, user, databaseId, flag, joinPoint);
		return ret;
	}
}
