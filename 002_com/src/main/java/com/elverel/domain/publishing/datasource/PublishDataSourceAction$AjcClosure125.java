/*
 * Proceeds to getDatasourceName_aroundBody124 for around advice; the arguments live in the
 * inherited state array, and the _args parameter of run is ignored.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure125 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure125(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getDatasourceName_aroundBody124((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
