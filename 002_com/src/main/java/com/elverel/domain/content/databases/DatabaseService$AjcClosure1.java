/*
 * Lets around advice resume a getDatabaseByParam call whose arguments were saved when the advice
 * was entered.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure1 extends AroundClosure {

	public DatabaseService$AjcClosure1(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Slot order is fixed: target service, user, params, then the join point. The proceed
		// argument array is ignored.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; DatabaseParams params = (DatabaseParams) state[2]; JoinPoint joinPoint = (JoinPoint) state[3];
		ret = DatabaseService.getDatabaseByParam_aroundBody0(service, user, params, joinPoint);
		return ret;
	}
}
