/*
 * Lets around advice resume fetchViewsLimitSiteSettings_aroundBody40. run calls it on the service
 * from ajcArgs[0] with the int unboxed from state[1], and returns the body's object result
 * unchanged.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure41 extends AroundClosure {

	public MaterializedViewService$AjcClosure41(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 return MaterializedViewService.fetchViewsLimitSiteSettings_aroundBody40((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]));
	}

}
