/*
 * Resumes a deleteTableSourcesForSource call from around advice, forwarding the saved user, source
 * id, source type and join point to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure101 extends AroundClosure {

	public DatabaseService$AjcClosure101(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int sourceId = Conversions.intValue(state[2]); SourceType sourceType = (SourceType) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		// The body returns nothing, so ret stays null and run always hands null back to the
		// advice.
		DatabaseService.deleteTableSourcesForSource_aroundBody100(service, user, sourceId, sourceType, joinPoint);
		return ret;
	}
}
