/*
 * Resumes a getTablesByParams call from around advice, replaying the saved user and list of params
 * into the static body method and returning its result.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure19 extends AroundClosure {

	public DatabaseService$AjcClosure19(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// The params list is raw, so its elements are not type-checked here.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; List paramsList = (List) state[2]; JoinPoint joinPoint = (JoinPoint) state[3];
		ret = DatabaseService.getTablesByParams_aroundBody18(service, user, paramsList, joinPoint);
		return ret;
	}
}
