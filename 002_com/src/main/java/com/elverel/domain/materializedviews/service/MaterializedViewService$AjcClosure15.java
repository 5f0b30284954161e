/*
 * Lets around advice resume handleObjectDeletion_aroundBody14. The service is read from
 * ajcArgs[0], and the user, two ints, Date, trigger event and JoinPoint come from state[1] through
 * state[6].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure15 extends AroundClosure {

	public MaterializedViewService$AjcClosure15(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // Because the target comes from ajcArgs, the instance that proceed passes in is the one
		 // called. Null is returned because the body is void.
		 MaterializedViewService.handleObjectDeletion_aroundBody14((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.user.IAuthenticatedUser)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), (java.util.Date)state[4], (com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent)state[5], (org.aspectj.lang.JoinPoint)state[6]);
		 return null;
	}

}
