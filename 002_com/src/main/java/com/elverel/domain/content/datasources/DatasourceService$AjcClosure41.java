/*
 * Proceeds into a getPublishedDatasources body that takes a user, a separate int user id and
 * paging parameters, returning that body's result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure41 extends AroundClosure {
	public DatasourceService$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		// The authenticated user id is unboxed from slot 2, apart from the user object in slot 1,
		// while the target is taken from the run arguments rather than from state.
		int authenticatedUserId = Conversions.intValue(state[2]);
		PagingParams pagingParams = (PagingParams) state[3];
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		return DatasourceService.getPublishedDatasources_aroundBody40(ajc$this, user,
				authenticatedUserId, pagingParams, thisJoinPoint);
	}
}
