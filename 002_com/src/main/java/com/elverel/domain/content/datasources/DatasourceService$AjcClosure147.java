/*
 * Resumes the original getPublishedDatasourceCount body on behalf of around advice. Its int result
 * is boxed with Conversions.intObject because run must return an Object.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure147 extends AroundClosure {
	public DatasourceService$AjcClosure147(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is taken from the args passed to run. The user, the Optional and the
		// JoinPoint come from state slots 1 to 3.
		return Conversions
				.intObject(DatasourceService.getPublishedDatasourceCount_aroundBody146(
						(DatasourceService) args[0],
						(IAuthenticatedUser) state[1],
						(Optional) state[2],
						(JoinPoint) state[3]));
	}
}
