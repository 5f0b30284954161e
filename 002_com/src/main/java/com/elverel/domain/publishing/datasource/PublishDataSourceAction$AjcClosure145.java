/*
 * Proceeds to getId_aroundBody144 for around advice with the project from slot 1.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure145 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure145(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// Conversions.intObject boxes the returned int id because run returns Object.
		return org.aspectj.runtime.internal.Conversions.intObject(PublishDataSourceAction.getId_aroundBody144((PublishDataSourceAction) _state[0],(com.elverel.domain.content.projects.IProject) _state[1],(org.aspectj.lang.JoinPoint) _state[2]));}
}
