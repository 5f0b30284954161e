/*
 * Bridge to setDatasourceExtractCreationPending for a set of ids and a boolean, reading the
 * service instance and both arguments from captured state.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure405 extends AroundClosure {
	public DatasourceService$AjcClosure405(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		Set datasourceIds = (Set) state[1];
		boolean value = Conversions.booleanValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		DatasourceService.setDatasourceExtractCreationPending_aroundBody404(ajc$this, datasourceIds, value, thisJoinPoint);
		// Since the body has no result, run returns null to satisfy its Object return type.
		return null;
	}
}
