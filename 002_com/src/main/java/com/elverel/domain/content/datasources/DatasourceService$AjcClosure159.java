/*
 * Resumes the original getNumExcessRevisionsForLimit body for around advice and boxes its int
 * result for run's Object return type.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure159 extends AroundClosure {
	public DatasourceService$AjcClosure159(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// All four arguments, receiver included, come from the state array captured when the
		// closure was constructed.
		return Conversions
				.intObject(DatasourceService.getNumExcessRevisionsForLimit_aroundBody158(
						(DatasourceService) state[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]),
						(JoinPoint) state[3]));
	}
}
