/*
 * Lets around advice resume storeSheetStats_aroundBody32. run calls it on the service from
 * ajcArgs[0] with two ints unboxed from state[1] and state[2] and the String from state[3].
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure33 extends AroundClosure {

	public MaterializedViewService$AjcClosure33(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.storeSheetStats_aroundBody32((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), (java.lang.String)state[3]);
		 // The body is void, so the advice always gets null back from proceed.
		 return null;
	}

}
