/*
 * Proceeds to getDatasourceName_aroundBody114 for around advice, casting state slots 0 to 2 to the
 * action, the publish parameters and the join point.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure115 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure115(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getDatasourceName_aroundBody114((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
