/*
 * Lets around advice resume storeObjectMaterializationStateInternal_aroundBody24 and hand back its
 * boolean.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure25 extends AroundClosure {

	public MaterializedViewService$AjcClosure25(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 // The service comes from ajcArgs[0]. Two ints are unboxed from state[1] and state[2], the
		 // resource state is cast from state[3] and the boolean is unboxed from state[4]. The
		 // primitive result is boxed so run can return Object.
		 return org.aspectj.runtime.internal.Conversions.booleanObject(MaterializedViewService.storeObjectMaterializationStateInternal_aroundBody24((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), (com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource)state[3], org.aspectj.runtime.internal.Conversions.booleanValue(state[4])));
	}

}
