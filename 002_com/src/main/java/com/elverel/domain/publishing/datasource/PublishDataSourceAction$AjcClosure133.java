/*
 * Proceeds to getMetrics_aroundBody132 for around advice, passing the action, the publish
 * parameters and the join point read back from state slots 0 to 2.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure133 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure133(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getMetrics_aroundBody132((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
