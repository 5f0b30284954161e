/*
 * Lets around advice resume handleObjectDeletion_aroundBody12 by replaying seven captured values:
 * the service, user, two ints, Date, trigger event and JoinPoint all come from state[0] through
 * state[6].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure13 extends AroundClosure {

	public MaterializedViewService$AjcClosure13(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The service is cast from state[0] here, so the instance stored when the closure was
		 // built is the one called. Slots 2 and 3 are unboxed to int.
		 MaterializedViewService.handleObjectDeletion_aroundBody12((com.elverel.domain.materializedviews.service.MaterializedViewService)state[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), (java.util.Date)state[4], (com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent)state[5], (org.aspectj.lang.JoinPoint)state[6]);
		 return null;
	}

}
