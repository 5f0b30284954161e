/*
 * Resumes the original getDatasourceEntityById body for around advice and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure199 extends AroundClosure {
	public DatasourceService$AjcClosure199(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both DatasourceService values and the boxed Integer come from the captured state. The
		// JoinPoint is last, in slot 3.
		return DatasourceService.getDatasourceEntityById_aroundBody198(
				(DatasourceService) state[0],
				(DatasourceService) state[1],
				(Integer) state[2],
				(JoinPoint) state[3]);
	}
}
