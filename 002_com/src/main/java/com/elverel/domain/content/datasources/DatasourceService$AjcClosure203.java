/*
 * Resumes the original findByIdAllSites body for around advice, rebuilding every argument from the
 * captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure203 extends AroundClosure {
	public DatasourceService$AjcClosure203(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from slot 0, unlike the variant that reads it from run's args. Slot 2
		// is unboxed to an int.
		return DatasourceService.findByIdAllSites_aroundBody202(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}
}
