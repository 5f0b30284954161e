/*
 * Bridge to the cancelExtractCreationJob body in which the service instance, user, datasource id
 * and join point all come from captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure417 extends AroundClosure {
	public DatasourceService$AjcClosure417(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		int datasourceId = Conversions.intValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		DatasourceService.cancelExtractCreationJob_aroundBody416(ajc$this, user, datasourceId, thisJoinPoint);
		// null stands in for the missing return value, because run must return an Object.
		return null;
	}
}
