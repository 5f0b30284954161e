/*
 * Proceeds into the body of cancelExtractCreationJob for one user and datasource id; the body has
 * no result, so run returns null.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure415 extends AroundClosure {
	public DatasourceService$AjcClosure415(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from the run arguments, so a service instance passed on proceed
		// replaces the one captured in state slot 0.
		DatasourceService ajc$this = (DatasourceService) args[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		int datasourceId = Conversions.intValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		DatasourceService.cancelExtractCreationJob_aroundBody414(ajc$this, user, datasourceId, thisJoinPoint);
		return null;
	}
}
