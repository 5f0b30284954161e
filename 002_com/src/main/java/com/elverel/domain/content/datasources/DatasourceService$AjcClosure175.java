/*
 * Resumes the original validateSiteDatasources body on behalf of around advice and returns its
 * result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure175 extends AroundClosure {
	public DatasourceService$AjcClosure175(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from run's args[0]. The user, the unboxed int, the unboxed boolean
		// and the JoinPoint come from state slots 1 to 4.
		return DatasourceService.validateSiteDatasources_aroundBody174(
				(DatasourceService) args[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
	}
}
