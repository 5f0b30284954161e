/*
 * Proceeds into the body of setPendingRekeyEncryptionStateForEncryptedDsExtracts for one site and
 * hands back its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure381 extends AroundClosure {
	public DatasourceService$AjcClosure381(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) args[0];
		int siteId = Conversions.intValue(state[1]);
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The result is already an object, so unlike the int-returning variants it needs no
		// boxing; the service instance comes from args[0].
		return DatasourceService.setPendingRekeyEncryptionStateForEncryptedDsExtracts_aroundBody380(ajc$this, siteId, thisJoinPoint);
	}
}
