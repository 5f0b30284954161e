/*
 * Resumes the original getDatasourceVersionFile body for around advice, taking every argument from
 * the state captured at construction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure155 extends AroundClosure {
	public DatasourceService$AjcClosure155(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 3 stays a boxed Integer, so it can carry null. Slot 4 is unboxed to a primitive
		// boolean.
		return DatasourceService.getDatasourceVersionFile_aroundBody154(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				(String) state[2],
				(Integer) state[3],
				Conversions.booleanValue(state[4]),
				(String) state[5],
				(JoinPoint) state[6]);
	}
}
