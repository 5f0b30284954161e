/*
 * Keeps the arguments of a queueJobForObjectWebAuthoringToBackgrounder_aroundBody10 call so around
 * advice can go on with it later through run.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure11 extends AroundClosure {

	public MaterializedViewService$AjcClosure11(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The service comes from ajcArgs[0], the params object from state[1], and the int is
		 // unboxed from state[2]; null is returned because the body returns nothing.
		 MaterializedViewService.queueJobForObjectWebAuthoringToBackgrounder_aroundBody10((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.materializedviews.util.MaterilaizedViewDelayedJobForWebAuthoringParams)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]));
		 return null;
	}

}
