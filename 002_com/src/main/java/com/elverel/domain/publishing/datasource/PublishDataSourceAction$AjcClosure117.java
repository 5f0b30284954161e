/*
 * Proceeds to findDetachedDatasourceByProjectIdAndName_aroundBody116 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure117 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure117(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// The DAO comes from slot 1, the project id is unboxed from slot 2 by
		// Conversions.intValue, and the name comes from slot 3.
		return PublishDataSourceAction.findDetachedDatasourceByProjectIdAndName_aroundBody116((PublishDataSourceAction) _state[0],(com.elverel.domain.content.datasources.dao.IDatasourceDao) _state[1],org.aspectj.runtime.internal.Conversions.intValue(_state[2]),((String) _state[3]),(org.aspectj.lang.JoinPoint) _state[4]);}
}
