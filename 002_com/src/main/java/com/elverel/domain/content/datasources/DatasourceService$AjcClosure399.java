/*
 * Proceeds into the body of saveRepoExtractId with a datasource id, its class string, an extract
 * id and a background job id.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure399 extends AroundClosure {
	public DatasourceService$AjcClosure399(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		Integer dsId = (Integer) state[1];
		String dsClass = (String) state[2];
		String extractId = (String) state[3];
		Long backgroundJobId = (Long) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		DatasourceService.saveRepoExtractId_aroundBody398(ajc$this, dsId, dsClass, extractId, backgroundJobId, thisJoinPoint);
		// The body returns nothing, so run returns null to meet its Object signature; the service
		// instance was taken from args[0].
		return null;
	}
}
