/*
 * Lets around advice resume lockSosId_aroundBody4 and hand back its int.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure5 extends AroundClosure {

	public MaterializedViewService$AjcClosure5(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The service comes from ajcArgs[0], the user from state[1], the int unboxed from
		 // state[2] and two Strings from state[3] and state[4]. The int result is boxed with
		 // intObject because run must return Object.
		 return org.aspectj.runtime.internal.Conversions.intObject(MaterializedViewService.lockSosId_aroundBody4((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (java.lang.String)state[3], (java.lang.String)state[4]));
	}

}
