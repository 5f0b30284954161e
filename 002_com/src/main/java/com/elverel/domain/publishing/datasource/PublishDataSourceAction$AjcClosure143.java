/*
 * Proceeds to getProject_aroundBody142 for around advice, unpacking the action, the publish
 * context and the join point from the state array that the constructor passes to AroundClosure.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure143 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure143(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getProject_aroundBody142((PublishDataSourceAction) _state[0],(PublishDataSourceContext) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
