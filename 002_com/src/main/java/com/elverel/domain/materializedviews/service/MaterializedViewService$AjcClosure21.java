/*
 * Lets around advice resume disableMaterializedViewsForObject_aroundBody20. run calls it on the
 * service from ajcArgs[0] with the user from state[1], the int unboxed from state[2] and the Set
 * from state[3], and returns null.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure21 extends AroundClosure {

	public MaterializedViewService$AjcClosure21(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.disableMaterializedViewsForObject_aroundBody20((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (java.util.Set)state[3]);
		 return null;
	}

}
