/*
 * Lets around advice resume allowOrDisAllowMaterializedViewsForObject_aroundBody36 on the service
 * from ajcArgs[0].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure37 extends AroundClosure {

	public MaterializedViewService$AjcClosure37(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The slots are read in order: user from state[1], int unboxed from state[2], Set from
		 // state[3] and boolean unboxed from state[4]. Null is returned because the body is void.
		 MaterializedViewService.allowOrDisAllowMaterializedViewsForObject_aroundBody36((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (java.util.Set)state[3], org.aspectj.runtime.internal.Conversions.booleanValue(state[4]));
		 return null;
	}

}
