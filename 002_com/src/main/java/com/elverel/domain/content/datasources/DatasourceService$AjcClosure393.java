/*
 * Proceeds into the body of findSubsetOfDatasourcesWithPendingEncryptionState with a site id, a
 * pending state value and a list of datasource ids.
 */
package com.elverel.domain.content.datasources;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure393 extends AroundClosure {
	public DatasourceService$AjcClosure393(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int siteId = Conversions.intValue(state[1]);
		int pendingStateValue = Conversions.intValue(state[2]);
		// The list is cast to a raw List, so its element type is not checked here; the two int
		// values are unboxed from slots 1 and 2, and the service comes from args[0].
		List encryptedDsIds = (List) state[3];
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		return DatasourceService.findSubsetOfDatasourcesWithPendingEncryptionState_aroundBody392(ajc$this, siteId, pendingStateValue, encryptedDsIds, thisJoinPoint);
	}
}
