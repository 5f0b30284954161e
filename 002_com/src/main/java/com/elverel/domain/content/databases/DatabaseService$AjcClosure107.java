/*
 * Resumes a deleteTableSourceB4ContentRepublish call from around advice, reading the target
 * service and all arguments from the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure107 extends AroundClosure {

	public DatabaseService$AjcClosure107(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Index 0 holds the service and index 4 the join point; the passed proceed array is not
		// read here.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int sourceId = Conversions.intValue(state[2]); SourceType sourceType = (SourceType) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		DatabaseService.deleteTableSourceB4ContentRepublish_aroundBody106(service, user, sourceId, sourceType, joinPoint);
		return ret;
	}
}
