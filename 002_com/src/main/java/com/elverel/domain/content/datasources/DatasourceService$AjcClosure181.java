/*
 * Resumes the original void replaceDataIdWithReducedDataId body on behalf of around advice.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure181 extends AroundClosure {
	public DatasourceService$AjcClosure181(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The receiver is read from run's args[0]. The boxed Integer and the JoinPoint come from
		// state slots 1 and 2.
		DatasourceService.replaceDataIdWithReducedDataId_aroundBody180(
				(DatasourceService) args[0],
				(Integer) state[1],
				(JoinPoint) state[2]);
		// The body is void, so null is returned.
		return null;
	}
}
