/*
 * Lets AspectJ around advice proceed into the body of getExtractEncryptionState for one user and
 * datasource id, passing that body's result back unchanged.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure369 extends AroundClosure {
	public DatasourceService$AjcClosure369(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service instance comes from args[0], the array handed to run when the advice
		// proceeds, while the user, id and join point stay as captured in state slots 1 to 3.
		DatasourceService ajc$this = (DatasourceService) args[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		int datasourceId = Conversions.intValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return DatasourceService.getExtractEncryptionState_aroundBody368(ajc$this, user,
				datasourceId, thisJoinPoint);
	}
}
