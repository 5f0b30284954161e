/*
 * Resumes a tombstoneTables call from around advice, passing the saved TombstoneAsset, user and
 * table collection to the static body method.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure143 extends AroundClosure {

	public DatabaseService$AjcClosure143(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// The collection is raw, so element types are not checked here; the void body leaves ret
		// null.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; TombstoneAsset tombstoneAsset = (TombstoneAsset) state[1]; IAuthenticatedUser user = (IAuthenticatedUser) state[2]; Collection tables = (Collection) state[3]; JoinPoint joinPoint = (JoinPoint) state[4];
		DatabaseService.tombstoneTables_aroundBody142(service, tombstoneAsset, user, tables, joinPoint);
		return ret;
	}
}
