/*
 * Resumes the original getContentVersions body for around advice. It rebuilds all seven arguments
 * from the captured state and returns whatever that body returns.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure151 extends AroundClosure {
	public DatasourceService$AjcClosure151(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The casts must match the captured array's order: two DatasourceService values, the user,
		// an int, the PagingParams, the Function, and last the JoinPoint.
		return DatasourceService.getContentVersions_aroundBody150(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				(IAuthenticatedUser) state[2],
				Conversions.intValue(state[3]),
				(PagingParams) state[4],
				(Function) state[5],
				(JoinPoint) state[6]);
	}
}
