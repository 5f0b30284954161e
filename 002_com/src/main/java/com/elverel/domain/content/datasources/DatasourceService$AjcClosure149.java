/*
 * Resumes the original getPublishedDatasourceCount body for around advice. It boxes the int result
 * so that run can return it as an Object.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure149 extends AroundClosure {
	public DatasourceService$AjcClosure149(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every value, including the receiver, is read from the state array captured when the
		// closure was built, not from run's own args.
		return Conversions
				.intObject(DatasourceService.getPublishedDatasourceCount_aroundBody148(
						(DatasourceService) state[0],
						(IAuthenticatedUser) state[1],
						(Optional) state[2],
						(JoinPoint) state[3]));
	}
}
