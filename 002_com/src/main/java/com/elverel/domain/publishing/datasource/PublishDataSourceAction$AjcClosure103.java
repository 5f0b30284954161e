/*
 * Runs getName_aroundBody102 for around advice with the action, project and join point stored in
 * state slots 0, 1 and 2; the _args parameter is not read.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure103 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure103(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getName_aroundBody102((PublishDataSourceAction) _state[0],(com.elverel.domain.content.projects.IProject) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
