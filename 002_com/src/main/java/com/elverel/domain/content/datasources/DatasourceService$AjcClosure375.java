/*
 * Bridge to setPendingExtractEncryptionStateForEnforcedEncryption in which the service instance
 * comes from captured state slot 0, not from the run arguments.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure375 extends AroundClosure {
	public DatasourceService$AjcClosure375(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// Boxing is required here because run returns Object while the body yields a primitive
		// int.
		return Conversions.intObject(DatasourceService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody374(ajc$this, siteId, thisJoinPoint));
	}
}
