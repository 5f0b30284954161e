/*
 * Proceeds to fromProject_aroundBody146 for around advice; its only argument besides the action
 * and the join point is an int, unboxed from state slot 1 by Conversions.intValue.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure147 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure147(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.fromProject_aroundBody146((PublishDataSourceAction) _state[0],org.aspectj.runtime.internal.Conversions.intValue(_state[1]),(org.aspectj.lang.JoinPoint) _state[2]);}
}
