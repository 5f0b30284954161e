/*
 * Lets around advice resume deleteOrphanMVConns_aroundBody2. It needs only the service from
 * ajcArgs[0], and its int result is boxed with intObject so run can return it as Object.
 */
package com.elverel.domain.materializedviews.service;

import org.aspectj.runtime.internal.AroundClosure;

public class MaterializedViewService$AjcClosure3 extends AroundClosure {

	public MaterializedViewService$AjcClosure3(Object[] args) {
		super(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object run(Object[] ajcArgs)  {
		Object[] state = this.state;
		 return org.aspectj.runtime.internal.Conversions.intObject(MaterializedViewService.deleteOrphanMVConns_aroundBody2((com.elverel.domain.materializedviews.service.MaterializedViewService)ajcArgs[0]));
	}

}
