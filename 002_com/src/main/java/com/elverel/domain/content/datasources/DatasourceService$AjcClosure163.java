/*
 * Resumes the original void removeAllDatasourceVersionsOnSite body for around advice, reading
 * every argument from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure163 extends AroundClosure {
	public DatasourceService$AjcClosure163(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService.removeAllDatasourceVersionsOnSite_aroundBody162(
				(DatasourceService) state[0],
				(IAuthenticatedUser) state[1],
				(JoinPoint) state[2]);
		// There is no value to hand back, so null stands in for run's required Object result.
		return null;
	}
}
