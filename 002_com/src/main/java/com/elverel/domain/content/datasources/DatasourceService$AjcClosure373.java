/*
 * Proceeds into the body of setPendingExtractEncryptionStateForEnforcedEncryption for one site,
 * taking the service instance from the run arguments.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure373 extends AroundClosure {
	public DatasourceService$AjcClosure373(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The body returns a primitive int, and run must return an Object, so intObject boxes the
		// result.
		return Conversions.intObject(DatasourceService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody372(ajc$this, siteId, thisJoinPoint));
	}
}
