/*
 * Resumes a removeTableTags call from around advice, passing the saved user, asset id, tag set and
 * join point to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure125 extends AroundClosure {

	public DatabaseService$AjcClosure125(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int assetId = Conversions.intValue(state[2]); Set tags = (Set) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		// The body is void, so run returns the initial null to the advice whatever tags were
		// removed.
		DatabaseService.removeTableTags_aroundBody124(service, user, assetId, tags, joinPoint);
		return ret;
	}
}
