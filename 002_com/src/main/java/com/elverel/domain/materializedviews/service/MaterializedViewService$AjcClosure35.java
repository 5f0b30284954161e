/*
 * Lets around advice resume setObjectForRematerialization_aroundBody34. run calls it on the
 * service from ajcArgs[0] with two ints unboxed from state[1] and state[2] and the Date from
 * state[3], then returns null.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure35 extends AroundClosure {

	public MaterializedViewService$AjcClosure35(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.setObjectForRematerialization_aroundBody34((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), (java.util.Date)state[3]);
		 return null;
	}

}
