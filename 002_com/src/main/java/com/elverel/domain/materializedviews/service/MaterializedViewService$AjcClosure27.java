/*
 * Lets around advice resume persistBloomFilter_aroundBody26. run calls it on the service from
 * ajcArgs[0] with the byte array from state[1] and the short unboxed from state[2], and returns
 * null.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure27 extends AroundClosure {

	public MaterializedViewService$AjcClosure27(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 MaterializedViewService.persistBloomFilter_aroundBody26((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], (byte[])state[1], org.aspectj.runtime.internal.Conversions.shortValue(state[2]));
		 return null;
	}

}
