/*
 * Bridge to unsetPendingExtractEncryptionStateOnSite in which the service instance, site id,
 * allowed previous state and join point all come from captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure387 extends AroundClosure {
	public DatasourceService$AjcClosure387(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		int siteId = Conversions.intValue(state[1]);
		ExtractEncryptionState allowedPreviousState = (ExtractEncryptionState) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// The body's primitive int result is boxed with intObject, since run can only return an
		// Object.
		return Conversions.intObject(DatasourceService.unsetPendingExtractEncryptionStateOnSite_aroundBody386(ajc$this, siteId, allowedPreviousState, thisJoinPoint));
	}
}
