/*
 * Resumes the original getDatasourceEntityById body for around advice and returns its result
 * directly.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure185 extends AroundClosure {
	public DatasourceService$AjcClosure185(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Two DatasourceService values come from slots 0 and 1. The boxed Integer from slot 2 is
		// passed without unboxing.
		return DatasourceService.getDatasourceEntityById_aroundBody184(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				(Integer) state[2],
				(JoinPoint) state[3]);
	}
}
