/*
 * Lets around advice resume a persistMaterializedViews_aroundBody0 call: run takes the service
 * from ajcArgs[0] and the user and list from state slots 1 and 2, then boxes the boolean result as
 * an Object.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure1 extends AroundClosure {

	public MaterializedViewService$AjcClosure1(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // Each cast must match what was packed into that slot, or run throws ClassCastException.
		 return org.aspectj.runtime.internal.Conversions.booleanObject(MaterializedViewService.persistMaterializedViews_aroundBody0((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], (java.util.List)state[2]));
	}

}
