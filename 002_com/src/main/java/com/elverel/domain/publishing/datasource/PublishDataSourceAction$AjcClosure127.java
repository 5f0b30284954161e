/*
 * Proceeds to getAuthenticatedUser_aroundBody126 for around advice, passing the action and the
 * publish context from state slots 0 and 1, along with the join point.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure127 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure127(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getAuthenticatedUser_aroundBody126((PublishDataSourceAction) _state[0],(PublishDataSourceContext) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
