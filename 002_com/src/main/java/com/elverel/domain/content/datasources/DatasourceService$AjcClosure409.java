/*
 * Proceeds into the body of setDatasourceExtractCreationPendingAndUpdateSolr for a set of
 * datasource ids and a boolean value.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure409 extends AroundClosure {
	public DatasourceService$AjcClosure409(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		Set datasourceIds = (Set) state[1];
		boolean value = Conversions.booleanValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// The service instance comes from args[0] and the rest from state; the body has no result,
		// so run yields null.
		DatasourceService.setDatasourceExtractCreationPendingAndUpdateSolr_aroundBody408(ajc$this, datasourceIds, value, thisJoinPoint);
		return null;
	}
}
