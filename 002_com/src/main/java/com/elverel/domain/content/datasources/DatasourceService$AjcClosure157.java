/*
 * Resumes the original getNumExcessRevisionsForLimit body for around advice. It boxes the int
 * result with Conversions.intObject so run can return it.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure157 extends AroundClosure {
	public DatasourceService$AjcClosure157(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is read from run's args[0]. The user, the unboxed int and the JoinPoint
		// come from state slots 1 to 3.
		return Conversions
				.intObject(DatasourceService.getNumExcessRevisionsForLimit_aroundBody156(
						(DatasourceService) args[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]),
						(JoinPoint) state[3]));
	}
}
