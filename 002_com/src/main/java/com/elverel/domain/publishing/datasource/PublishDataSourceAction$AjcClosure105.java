/*
 * Proceeds to getDatasourceName_aroundBody104 for around advice, unpacking the action, publish
 * parameters and join point from the state array that the constructor stores.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure105 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure105(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getDatasourceName_aroundBody104((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
