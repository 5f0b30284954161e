/*
 * Lets around advice resume updateBloomFiltersIfNeeded_aroundBody28. The body takes only the
 * service, so run passes just ajcArgs[0] and returns null.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure29 extends AroundClosure {

	public MaterializedViewService$AjcClosure29(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.updateBloomFiltersIfNeeded_aroundBody28((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0]);
		 return null;
	}

}
