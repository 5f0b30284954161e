/*
 * Proceeds to getDatasourceName_aroundBody120 for around advice, reading the action, the publish
 * parameters and the join point back from the state array filled by the constructor.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure121 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure121(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getDatasourceName_aroundBody120((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
