/*
 * Resumes the original getNonOrphanedVersionKeys body for around advice and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure171 extends AroundClosure {
	public DatasourceService$AjcClosure171(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Only the receiver, taken from run's args[0], and the JoinPoint in state slot 1 are
		// passed.
		return DatasourceService.getNonOrphanedVersionKeys_aroundBody170(
				(DatasourceService) args[0],
				(JoinPoint) state[1]);
	}
}
