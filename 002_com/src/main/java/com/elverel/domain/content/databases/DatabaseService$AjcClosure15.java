/*
 * Resumes an updateDatabase call that takes two extra booleans, passing the saved user, database
 * id, params and both flags to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure15 extends AroundClosure {

	public DatabaseService$AjcClosure15(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; String databaseId = (String) state[2]; DatabaseUpdateParams params = (DatabaseUpdateParams) state[3]; boolean firstFlag = Conversions.booleanValue(state[4]); boolean secondFlag = Conversions.booleanValue(state[5]); JoinPoint joinPoint = (JoinPoint) state[6];
		// Both flags are stored boxed at indexes 4 and 5 and unboxed with
		// Conversions.booleanValue; swapping those slots would silently swap the flags.
		ret = DatabaseService.updateDatabase_aroundBody14(service, user, databaseId, params, firstFlag, secondFlag, joinPoint);
		return ret;
	}
}
