/*
 * Proceeds to getDatasourceByProjectIdAndName_aroundBody122 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure123 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure123(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// The slots hold, in order, the action, the datasource service, the authenticated user,
		// the boxed project id (unboxed by Conversions.intValue), the name and the join point.
		return PublishDataSourceAction.getDatasourceByProjectIdAndName_aroundBody122((PublishDataSourceAction) _state[0],(com.elverel.domain.content.datasources.IDatasourceService) _state[1],(com.elverel.domain.user.IAuthenticatedUser) _state[2],org.aspectj.runtime.internal.Conversions.intValue(_state[3]),((String) _state[4]),(org.aspectj.lang.JoinPoint) _state[5]);}
}
