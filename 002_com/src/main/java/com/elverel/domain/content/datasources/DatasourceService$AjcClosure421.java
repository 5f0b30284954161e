/*
 * Bridge to the getHasExtractStats body that reads the service instance, datasource collection and
 * join point from captured state.
 */
package com.elverel.domain.content.datasources;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure421 extends AroundClosure {
	public DatasourceService$AjcClosure421(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		Collection datasources = (Collection) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The body's result is returned without conversion, because it is already an object.
		return DatasourceService.getHasExtractStats_aroundBody420(ajc$this, datasources, thisJoinPoint);
	}
}
