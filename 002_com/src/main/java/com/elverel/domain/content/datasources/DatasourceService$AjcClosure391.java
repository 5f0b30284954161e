/*
 * Bridge to unsetPendingExtractEncryptionStateForDatasource in which the service instance,
 * datasource id, allowed previous state and join point come from captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure391 extends AroundClosure {
	public DatasourceService$AjcClosure391(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int datasourceId = Conversions.intValue(state[1]);
		ExtractEncryptionState allowedPreviousState = (ExtractEncryptionState) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// The body returns a primitive boolean, so booleanObject boxes it for run's Object return
		// type.
		return Conversions.booleanObject(DatasourceService.unsetPendingExtractEncryptionStateForDatasource_aroundBody390(ajc$this, datasourceId, allowedPreviousState, thisJoinPoint));
	}
}
