/*
 * Resumes the original void setDatasourceUsingRemoteQueryAgent body on behalf of around advice.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure167 extends AroundClosure {
	public DatasourceService$AjcClosure167(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is taken from run's args[0]. The user, the unboxed int, the unboxed boolean
		// and the JoinPoint come from state slots 1 to 4.
		DatasourceService.setDatasourceUsingRemoteQueryAgent_aroundBody166(
				(DatasourceService) args[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		// The body is void, so run returns null.
		return null;
	}
}
