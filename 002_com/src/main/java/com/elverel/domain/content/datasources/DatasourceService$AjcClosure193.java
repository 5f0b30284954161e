/*
 * Resumes the original getDatasourceByConnectionId body for around advice, with every argument
 * drawn from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure193 extends AroundClosure {
	public DatasourceService$AjcClosure193(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is in slot 0, the user in slot 1, the int unboxed from slot 2, and the
		// JoinPoint in slot 3.
		return DatasourceService.getDatasourceByConnectionId_aroundBody192(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
