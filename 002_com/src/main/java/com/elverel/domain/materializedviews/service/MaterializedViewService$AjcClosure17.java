/*
 * Lets around advice resume enableMaterializedViewsForObject_aroundBody16, with the service from
 * ajcArgs[0] and the user, an int, a boolean and a Set from state slots 1 through 4.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure17 extends AroundClosure {

	public MaterializedViewService$AjcClosure17(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The int and boolean slots hold boxed values that Conversions unboxes before the call;
		 // null is returned since the body returns nothing.
		 MaterializedViewService.enableMaterializedViewsForObject_aroundBody16((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.booleanValue(state[3]), (java.util.Set)state[4]);
		 return null;
	}

}
