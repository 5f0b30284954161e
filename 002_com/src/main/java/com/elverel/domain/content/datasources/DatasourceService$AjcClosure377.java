/*
 * Proceeds into the body of setPendingExtractEncryptionStateForDisabledEncryption for one site,
 * taking the service instance from the run arguments.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure377 extends AroundClosure {
	public DatasourceService$AjcClosure377(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// intObject wraps the body's int result so that run can return it as an Object.
		return Conversions.intObject(DatasourceService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody376(ajc$this, siteId, thisJoinPoint));
	}
}
