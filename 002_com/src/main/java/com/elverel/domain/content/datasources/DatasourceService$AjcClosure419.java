/*
 * Proceeds into the body of getHasExtractStats for a collection of datasources and hands back its
 * result.
 */
package com.elverel.domain.content.datasources;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure419 extends AroundClosure {
	public DatasourceService$AjcClosure419(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		// The collection is cast to a raw Collection and passed on unchanged; the service instance
		// comes from args[0].
		Collection datasources = (Collection) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return DatasourceService.getHasExtractStats_aroundBody418(ajc$this, datasources, thisJoinPoint);
	}
}
