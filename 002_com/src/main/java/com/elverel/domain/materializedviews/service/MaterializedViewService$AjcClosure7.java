/*
 * Lets around advice resume unlockSosId_aroundBody6. run calls it on the service from ajcArgs[0]
 * with the user from state[1] and the int unboxed from state[2], and returns null since the body
 * is void.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure7 extends AroundClosure {

	public MaterializedViewService$AjcClosure7(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.unlockSosId_aroundBody6((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]));
		 return null;
	}

}
