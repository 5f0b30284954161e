/*
 * Proceeds to getId_aroundBody112 for around advice with the action and the project from state.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure113 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure113(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// intObject boxes the int id into an Integer because run returns Object.
		return org.aspectj.runtime.internal.Conversions.intObject(PublishDataSourceAction.getId_aroundBody112((PublishDataSourceAction) _state[0],(com.elverel.domain.content.projects.IProject) _state[1],(org.aspectj.lang.JoinPoint) _state[2]));}
}
