/*
 * Bridge to the saveRepoExtractId body in which the service instance and all four arguments are
 * read from captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure401 extends AroundClosure {
	public DatasourceService$AjcClosure401(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		Integer dsId = (Integer) state[1];
		String dsClass = (String) state[2];
		String extractId = (String) state[3];
		Long backgroundJobId = (Long) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		DatasourceService.saveRepoExtractId_aroundBody400(ajc$this, dsId, dsClass, extractId, backgroundJobId, thisJoinPoint);
		// null is returned because the body has no result and run must still return an Object.
		return null;
	}
}
