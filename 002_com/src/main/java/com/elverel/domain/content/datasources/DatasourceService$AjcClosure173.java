/*
 * Resumes the original getNonOrphanedVersionKeys body for around advice and returns its result
 * unchanged.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure173 extends AroundClosure {
	public DatasourceService$AjcClosure173(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Both the receiver and the JoinPoint come from the state captured when the closure was
		// built.
		return DatasourceService.getNonOrphanedVersionKeys_aroundBody172(
				(DatasourceService) state[0],
				(JoinPoint) state[1]);
	}
}
