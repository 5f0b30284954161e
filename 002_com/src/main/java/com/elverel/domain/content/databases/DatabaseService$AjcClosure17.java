/*
 * Resumes the two-flag updateDatabase call from around advice, reading the target service and
 * every argument from the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure17 extends AroundClosure {

	public DatabaseService$AjcClosure17(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// There are seven slots: service, user, database id, params, two boxed booleans, then the
		// join point at index 6.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; DatabaseUpdateParams params = (DatabaseUpdateParams) state[3]; boolean firstFlag = Conversions.booleanValue(state[4]); boolean secondFlag = Conversions.booleanValue(state[5]); JoinPoint joinPoint = (JoinPoint) state[6];
		// The body's result goes back to the advice unchanged.
		ret = DatabaseService.updateDatabase_aroundBody16(service, user, databaseId, params, firstFlag, secondFlag, joinPoint);
		return ret;
	}
}
