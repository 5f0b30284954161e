/*
 * Bridge to a three-argument setDatasourceExtractCreationPending body, which receives a second
 * DatasourceService instance besides the captured target.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure407 extends AroundClosure {
	public DatasourceService$AjcClosure407(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		DatasourceService datasourceService = (DatasourceService) state[1];
		Set datasourceIds = (Set) state[2];
		boolean value = Conversions.booleanValue(state[3]);
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		// All values come from state: the target in slot 0, the extra service instance in slot 1,
		// then the id set, the boolean and the join point; run returns null afterwards.
		DatasourceService.setDatasourceExtractCreationPending_aroundBody406(ajc$this, datasourceService, datasourceIds, value, thisJoinPoint);
		return null;
	}
}
