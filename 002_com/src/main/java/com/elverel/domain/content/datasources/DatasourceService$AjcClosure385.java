/*
 * Proceeds into the body of unsetPendingExtractEncryptionStateOnSite with a site id and the
 * previous state that is allowed, boxing its int result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure385 extends AroundClosure {
	public DatasourceService$AjcClosure385(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int siteId = Conversions.intValue(state[1]);
		// State slot 2 carries the allowed previous encryption state unchanged, and the service
		// instance comes from the run arguments instead of state slot 0.
		ExtractEncryptionState allowedPreviousState = (ExtractEncryptionState) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return Conversions.intObject(DatasourceService.unsetPendingExtractEncryptionStateOnSite_aroundBody384(ajc$this, siteId, allowedPreviousState, thisJoinPoint));
	}
}
