/*
 * Resumes the original void removeAllDatasourceVersionsOnSite body on behalf of around advice.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure161 extends AroundClosure {
	public DatasourceService$AjcClosure161(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from run's args[0]. The user and the JoinPoint come from state slots
		// 1 and 2.
		DatasourceService.removeAllDatasourceVersionsOnSite_aroundBody160(
				(DatasourceService) args[0],
				(IAuthenticatedUser) state[1],
				(JoinPoint) state[2]);
		// The body returns nothing, so run yields null to satisfy its Object return type.
		return null;
	}
}
