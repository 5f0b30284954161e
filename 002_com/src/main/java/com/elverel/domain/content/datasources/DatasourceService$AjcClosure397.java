/*
 * Proceeds into the body of getDatasourceEntityById with an Integer id and returns the body's
 * result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure397 extends AroundClosure {
	public DatasourceService$AjcClosure397(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		// The body receives two DatasourceService values: the captured target in slot 0 and a
		// second instance in slot 1, both passed as stored.
		DatasourceService datasourceService = (DatasourceService) state[1];
		Integer id = (Integer) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return DatasourceService.getDatasourceEntityById_aroundBody396(ajc$this, datasourceService, id, thisJoinPoint);
	}
}
