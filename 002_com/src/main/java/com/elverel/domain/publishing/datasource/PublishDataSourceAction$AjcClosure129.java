/*
 * Proceeds to getProject_aroundBody128 for around advice, unpacking the action, the publish
 * context and the join point from state slots 0, 1 and 2.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure129 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure129(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getProject_aroundBody128((PublishDataSourceAction) _state[0],(PublishDataSourceContext) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
