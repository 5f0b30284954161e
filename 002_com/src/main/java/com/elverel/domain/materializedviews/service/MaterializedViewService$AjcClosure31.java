/*
 * Lets around advice resume setAutoSelectionListLastReadTimestamp_aroundBody30, calling it on the
 * service from ajcArgs[0] with the update type from state[1] and the Date from state[2].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure31 extends AroundClosure {

	public MaterializedViewService$AjcClosure31(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.setAutoSelectionListLastReadTimestamp_aroundBody30((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (com.elverel.domain.materializedviews.service.IMaterializedViewService.ObjectUpdateType)state[1], (java.util.Date)state[2]);
		 // The body is void, so null is always what the advice gets back from proceed.
		 return null;
	}

}
