/*
 * Resumes the original getDatasourceByConnectionId body on behalf of around advice and returns its
 * result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure191 extends AroundClosure {
	public DatasourceService$AjcClosure191(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is taken from run's args[0]. The user, the unboxed int and the JoinPoint
		// come from state slots 1 to 3.
		return DatasourceService.getDatasourceByConnectionId_aroundBody190(
				(DatasourceService) args[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
