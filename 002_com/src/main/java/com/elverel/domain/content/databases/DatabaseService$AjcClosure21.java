/*
 * Resumes a createOrUpdateTable call from around advice, passing two DatabaseService references,
 * the user, table params and a boolean flag to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure21 extends AroundClosure {

	public DatabaseService$AjcClosure21(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Index 0 and index 1 both hold DatabaseService instances and are passed in that order;
		// the flag at index 4 is unboxed with Conversions.booleanValue.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; DatabaseService targetService = (DatabaseService) state[1]; IAuthenticatedUser user = (IAuthenticatedUser) state[2]; TableParams params = (TableParams) state[3]; boolean flag = Conversions.booleanValue(state[4]); JoinPoint joinPoint = (JoinPoint) state[5];
		ret = DatabaseService.createOrUpdateTable_aroundBody20(service, targetService, user, params, flag, joinPoint);
		return ret;
	}
}
