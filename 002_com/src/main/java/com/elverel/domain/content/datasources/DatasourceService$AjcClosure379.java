/*
 * Bridge to setPendingExtractEncryptionStateForDisabledEncryption in which every value, the
 * service instance included, is read from captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure379 extends AroundClosure {
	public DatasourceService$AjcClosure379(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The int from the body is boxed, because run is declared to return Object.
		return Conversions.intObject(DatasourceService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody378(ajc$this, siteId, thisJoinPoint));
	}
}
