/*
 * Bridge to setDatasourceExtractCreationPendingAndUpdateSolr in which the service instance, id
 * set, boolean and join point all come from captured state.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure411 extends AroundClosure {
	public DatasourceService$AjcClosure411(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		Set datasourceIds = (Set) state[1];
		boolean value = Conversions.booleanValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		DatasourceService.setDatasourceExtractCreationPendingAndUpdateSolr_aroundBody410(ajc$this, datasourceIds, value, thisJoinPoint);
		// The body has no result, so null is returned to fit run's Object return type.
		return null;
	}
}
