/*
 * Resumes an addColumnTags call from around advice, replaying the target and every argument from
 * the state captured at construction.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure119 extends AroundClosure {

	public DatabaseService$AjcClosure119(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// Slot order is service, user, boxed asset id, tag set, then join point; the proceed array
		// goes unused.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; IAuthenticatedUser user = (IAuthenticatedUser) state[1]; int assetId = Conversions.intValue(state[2]); Set tags = (Set) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		DatabaseService.addColumnTags_aroundBody118(service, user, assetId, tags, joinPoint);
		return ret;
	}
}
