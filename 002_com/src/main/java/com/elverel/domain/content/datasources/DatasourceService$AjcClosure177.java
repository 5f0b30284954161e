/*
 * Resumes the original validateSiteDatasources body for around advice, rebuilding every argument
 * from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure177 extends AroundClosure {
	public DatasourceService$AjcClosure177(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 0 supplies the receiver. Slots 2 and 3 are unboxed to int and boolean, in that
		// order.
		return DatasourceService.validateSiteDatasources_aroundBody176(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				Conversions.booleanValue(state[3]),
				(JoinPoint) state[4]);
	}
}
