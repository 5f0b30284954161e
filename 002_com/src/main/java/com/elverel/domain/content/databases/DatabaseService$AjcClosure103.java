/*
 * Resumes a deleteTableSourcesForSource call from around advice by replaying every saved argument,
 * target included, into the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure103 extends AroundClosure {

	public DatabaseService$AjcClosure103(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// The source id is stored boxed and unboxed by Conversions.intValue; ret stays null
		// because the body returns nothing.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int sourceId = Conversions.intValue(state[2]); SourceType sourceType = (SourceType) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		DatabaseService.deleteTableSourcesForSource_aroundBody102(service, user, sourceId, sourceType, joinPoint);
		return ret;
	}
}
