/*
 * Resumes an addColumnTags call from around advice, passing the saved user, asset id, tag set and
 * join point to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure117 extends AroundClosure {

	public DatabaseService$AjcClosure117(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// the target instance is taken from the proceed arguments, the rest from the captured state
		Object[] state = this.state;DatabaseService service = (DatabaseService) _state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int assetId = Conversions.intValue(state[2]); Set tags = (Set) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		// The body is void, so nothing is assigned to ret and the advice receives null from
		// proceed.
		DatabaseService.addColumnTags_aroundBody116(service, user, assetId, tags, joinPoint);
		return ret;
	}
}
