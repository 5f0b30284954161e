/*
 * Second bridge to the getExtractEncryptionState body, in which every value, the service instance
 * included, comes from the state captured at construction.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure371 extends AroundClosure {
	public DatasourceService$AjcClosure371(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		DatasourceService ajc$this = (DatasourceService) state[0];
		IAuthenticatedUser user = (IAuthenticatedUser) state[1];
		// Conversions.intValue unboxes the stored id back to the primitive int that the body
		// method takes.
		int datasourceId = Conversions.intValue(state[2]);
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return DatasourceService.getExtractEncryptionState_aroundBody370(ajc$this, user,
				datasourceId, thisJoinPoint);
	}
}
