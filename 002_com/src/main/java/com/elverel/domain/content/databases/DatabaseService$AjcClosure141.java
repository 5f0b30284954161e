/*
 * Resumes a tombstoneDatabase call from around advice, replaying the target service, a
 * TombstoneAsset, the user, the database asset and the tombstone reason from the captured state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure141 extends AroundClosure {

	public DatabaseService$AjcClosure141(Object[] state) { super(state); }

	public Object run(Object[] _state) {
		Object ret = null;
		// This state has six slots with the join point at index 5; the body is void, so run
		// returns null.
		Object[] state = this.state;DatabaseService service = (DatabaseService) state[0]; TombstoneAsset tombstoneAsset = (TombstoneAsset) state[1]; IAuthenticatedUser user = (IAuthenticatedUser) state[2]; DatabaseAsset database = (DatabaseAsset) state[3]; DatabaseAsset.TombstoneReason reason = (DatabaseAsset.TombstoneReason) state[4]; JoinPoint joinPoint = (JoinPoint) state[5];
		DatabaseService.tombstoneDatabase_aroundBody140(service, tombstoneAsset, user, database, reason, joinPoint);
		return ret;
	}
}
