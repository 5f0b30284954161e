/*
 * Proceeds to execute_aroundBody10 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure11 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// Slots 0 and 1 are both cast to PublishDataSourceAction, so the body receives two action
		// references ahead of the metric and the context.
		return PublishDataSourceAction.execute_aroundBody10((PublishDataSourceAction) _state[0],(PublishDataSourceAction) _state[1],(com.vallalor.publishing.metrics.contracts.IMetric) _state[2],(PublishDataSourceContext) _state[3],(org.aspectj.lang.JoinPoint) _state[4]);}
}
