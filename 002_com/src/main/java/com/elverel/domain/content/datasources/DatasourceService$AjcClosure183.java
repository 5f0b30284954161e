/*
 * Resumes the original void replaceDataIdWithReducedDataId body for around advice, taking all
 * arguments from the captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure183 extends AroundClosure {
	public DatasourceService$AjcClosure183(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService.replaceDataIdWithReducedDataId_aroundBody182(
				(DatasourceService) state[0],
				(Integer) state[1],
				(JoinPoint) state[2]);
		// Null fills run's Object return because the body yields nothing.
		return null;
	}
}
