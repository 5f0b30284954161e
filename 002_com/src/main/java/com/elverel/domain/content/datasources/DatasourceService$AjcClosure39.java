/*
 * Bridge to the getPublishedDatasources body for a user and paging parameters in which every
 * value, the service instance included, is read from captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure39 extends AroundClosure {
	public DatasourceService$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Reading slot 0 of state means the call always reaches the instance captured at
		// construction, whatever arguments the advice passes to run.
		DatasourceService ajc$this = (DatasourceService) state[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		PagingParams pagingParams = (PagingParams) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return DatasourceService.getPublishedDatasources_aroundBody38(ajc$this, user,
				pagingParams, thisJoinPoint);
	}
}
