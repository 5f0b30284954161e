/*
 * Lets around advice resume queueJobForWorkbook_aroundBody8 on the service from ajcArgs[0].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure9 extends AroundClosure {

	public MaterializedViewService$AjcClosure9(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // Here the int comes before the user: the int is unboxed from state[1], then the user is
		 // taken from state[2], the Date from state[3] and the trigger event from state[4].
		 // Swapping the slot order would fail the casts.
		 MaterializedViewService.queueJobForWorkbook_aroundBody8((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (com.elverel.domain.user.IAuthenticatedUser)state[2], (java.util.Date)state[3], (com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent)state[4]);
		 return null;
	}

}
