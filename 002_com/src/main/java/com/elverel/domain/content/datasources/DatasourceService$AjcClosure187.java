/*
 * Resumes the original void replaceReducedDataIdWithDataId body on behalf of around advice.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure187 extends AroundClosure {
	public DatasourceService$AjcClosure187(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver comes from run's args[0]. The boxed Integer and the JoinPoint come from
		// state slots 1 and 2.
		DatasourceService.replaceReducedDataIdWithDataId_aroundBody186(
				(DatasourceService) args[0],
				(Integer) state[1],
				(JoinPoint) state[2]);
		// The body returns nothing, so run returns null.
		return null;
	}
}
