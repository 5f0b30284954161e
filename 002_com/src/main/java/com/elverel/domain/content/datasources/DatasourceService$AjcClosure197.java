/*
 * Resumes the original findById body for around advice, taking all four arguments from the state
 * captured at construction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure197 extends AroundClosure {
	public DatasourceService$AjcClosure197(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 must hold a value Conversions can unbox to a primitive int.
		return DatasourceService.findById_aroundBody196(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
