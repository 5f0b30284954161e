/*
 * Closure through which AspectJ around advice proceeds into the body of getPublishedDatasources
 * for a user and paging parameters.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure37 extends AroundClosure {
	public DatasourceService$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is read from the run arguments rather than from state, so a different service
		// instance passed on proceed receives the call; the user and paging values stay fixed.
		DatasourceService ajc$this = (DatasourceService) args[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		PagingParams pagingParams = (PagingParams) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return DatasourceService.getPublishedDatasources_aroundBody36(ajc$this, user,
				pagingParams, thisJoinPoint);
	}
}
