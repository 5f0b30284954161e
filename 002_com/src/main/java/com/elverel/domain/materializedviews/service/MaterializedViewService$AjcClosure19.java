/*
 * Lets around advice resume markBloomFilterStale_aroundBody18. run calls it on the service from
 * ajcArgs[0] with the short unboxed from state[1], and returns null because the body is void.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure19 extends AroundClosure {

	public MaterializedViewService$AjcClosure19(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.markBloomFilterStale_aroundBody18((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.shortValue(state[1]));
		 return null;
	}

}
