/*
 * Resumes the original void replaceReducedDataIdWithDataId body for around advice, reading each
 * argument from the captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure189 extends AroundClosure {
	public DatasourceService$AjcClosure189(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService.replaceReducedDataIdWithDataId_aroundBody188(
				(DatasourceService) state[0],
				(Integer) state[1],
				(JoinPoint) state[2]);
		// Null is returned because there is no result to pass back.
		return null;
	}
}
