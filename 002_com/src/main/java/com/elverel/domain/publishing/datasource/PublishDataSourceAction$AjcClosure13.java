/*
 * Proceeds to getId_aroundBody12 for around advice with a datasource in state slot 1.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure13 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// Conversions.intObject boxes the int id so that it fits the Object return type.
		return org.aspectj.runtime.internal.Conversions.intObject(PublishDataSourceAction.getId_aroundBody12((PublishDataSourceAction) _state[0],(com.elverel.domain.content.datasources.IDatasource) _state[1],(org.aspectj.lang.JoinPoint) _state[2]));}
}
