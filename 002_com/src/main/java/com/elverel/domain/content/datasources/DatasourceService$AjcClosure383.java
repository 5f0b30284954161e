/*
 * Bridge to setPendingRekeyEncryptionStateForEncryptedDsExtracts that reads the service instance,
 * site id and join point from captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure383 extends AroundClosure {
	public DatasourceService$AjcClosure383(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The result goes back without conversion; only the site id needed unboxing from its
		// stored Integer.
		return DatasourceService.setPendingRekeyEncryptionStateForEncryptedDsExtracts_aroundBody382(ajc$this, siteId, thisJoinPoint);
	}
}
