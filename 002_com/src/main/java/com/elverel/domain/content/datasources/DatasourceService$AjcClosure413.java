/*
 * Second bridge to the three-argument setDatasourceExtractCreationPending body, again passing a
 * separate DatasourceService from slot 1 together with the captured target.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure413 extends AroundClosure {
	public DatasourceService$AjcClosure413(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		DatasourceService datasourceService = (DatasourceService) state[1];
		Set datasourceIds = (Set) state[2];
		boolean value = Conversions.booleanValue(state[3]);
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		// Each value is read from state in slot order 0 to 4, and null is returned because the
		// body yields nothing.
		DatasourceService.setDatasourceExtractCreationPending_aroundBody412(ajc$this, datasourceService, datasourceIds, value, thisJoinPoint);
		return null;
	}
}
