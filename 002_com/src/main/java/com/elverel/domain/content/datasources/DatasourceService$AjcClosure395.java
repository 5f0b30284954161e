/*
 * Bridge to findSubsetOfDatasourcesWithPendingEncryptionState in which every value, the service
 * instance included, is read from captured state.
 */
package com.elverel.domain.content.datasources;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure395 extends AroundClosure {
	public DatasourceService$AjcClosure395(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		int pendingStateValue = Conversions.intValue(state[2]);
		// Slot 3 holds the datasource id list, passed on as a raw List; slots 1 and 2 are unboxed
		// to the int site id and pending state value.
		List encryptedDsIds = (List) state[3];
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		return DatasourceService.findSubsetOfDatasourcesWithPendingEncryptionState_aroundBody394(ajc$this, siteId, pendingStateValue, encryptedDsIds, thisJoinPoint);
	}
}
