/*
 * Resumes the original getDatasourceVersionFile body for around advice and returns its result
 * unchanged.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure153 extends AroundClosure {
	public DatasourceService$AjcClosure153(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from run's args[0]. The user, the two Strings, the boxed Integer, the
		// unboxed boolean and the JoinPoint come from state slots 1 to 6.
		return DatasourceService.getDatasourceVersionFile_aroundBody152(
				(DatasourceService) args[0],
				(IAuthenticatedUser) state[1],
				(String) state[2],
				(Integer) state[3],
				Conversions.booleanValue(state[4]),
				(String) state[5],
				(JoinPoint) state[6]);
	}
}
