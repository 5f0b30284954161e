/*
 * Proceeds to getId_aroundBody148 for around advice with a Datasource entity; the result is
 * returned as is, with no Conversions call, so the body yields a reference.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure149 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure149(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getId_aroundBody148((PublishDataSourceAction) _state[0],(com.elverel.domain.content.datasources.entity.Datasource) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
