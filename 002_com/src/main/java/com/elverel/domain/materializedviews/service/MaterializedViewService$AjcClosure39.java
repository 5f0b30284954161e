/*
 * Lets around advice resume updateViewsLimitSiteSettings_aroundBody38 on the service from
 * ajcArgs[0], with the int unboxed from state[1] and the settings from state[2].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure39 extends AroundClosure {

	public MaterializedViewService$AjcClosure39(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The body already returns a reference type, so its result goes back without boxing.
		 return MaterializedViewService.updateViewsLimitSiteSettings_aroundBody38((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (com.elverel.domain.materializedviews.MaterializedViewsSiteSettings)state[2]);
	}

}
