/*
 * Proceeds to getId_aroundBody118 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure119 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure119(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// The project in slot 1 yields an int, which Conversions.intObject boxes because run must
		// return Object.
		return org.aspectj.runtime.internal.Conversions.intObject(PublishDataSourceAction.getId_aroundBody118((PublishDataSourceAction) _state[0],(com.elverel.domain.content.projects.IProject) _state[1],(org.aspectj.lang.JoinPoint) _state[2]));}
}
