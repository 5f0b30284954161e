/*
 * Proceeds into the body of unsetPendingExtractEncryptionStateForDatasource for one datasource id
 * and allowed previous state, returning its boolean outcome boxed.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure389 extends AroundClosure {
	public DatasourceService$AjcClosure389(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int datasourceId = Conversions.intValue(state[1]);
		ExtractEncryptionState allowedPreviousState = (ExtractEncryptionState) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// booleanObject wraps the primitive boolean so it fits run's Object return type; the
		// service instance was taken from args[0], not from state.
		return Conversions.booleanObject(DatasourceService.unsetPendingExtractEncryptionStateForDatasource_aroundBody388(ajc$this, datasourceId, allowedPreviousState, thisJoinPoint));
	}
}
