/*
 * Resumes the original void setDatasourceUsingRemoteQueryAgent body for around advice, using only
 * the state captured at construction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure169 extends AroundClosure {
	public DatasourceService$AjcClosure169(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is unboxed to an int and slot 3 to a boolean, so those slots must hold values
		// Conversions can convert.
		DatasourceService.setDatasourceUsingRemoteQueryAgent_aroundBody168(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
		// Null is returned because the resumed body produces no value.
		return null;
	}
}
