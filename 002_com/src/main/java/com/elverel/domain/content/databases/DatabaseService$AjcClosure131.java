/*
 * Resumes a removeColumnTags call from around advice, taking the target service and every argument
 * from the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure131 extends AroundClosure {

	public DatabaseService$AjcClosure131(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// The asset id is held boxed at index 2 and unboxed with Conversions.intValue before the
		// call.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int assetId = Conversions.intValue(state[2]); Set tags = (Set) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		DatabaseService.removeColumnTags_aroundBody130(service, user, assetId, tags, joinPoint);
		return ret;
	}
}
