/*
 * Resumes the original getDatasourceEntityById body for around advice and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure179 extends AroundClosure {
	public DatasourceService$AjcClosure179(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is passed as a boxed Integer rather than unboxed, so a null there reaches the
		// body as null.
		return DatasourceService.getDatasourceEntityById_aroundBody178(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				(Integer) state[2],
				(JoinPoint) state[3]);
	}
}
