/*
 * Runs getSiteId_aroundBody100 for around advice, reading the action, the authenticated user and
 * the join point from state slots 0 to 2.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure101 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure101(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// Conversions.intObject boxes the int result because run must return Object.
		return org.aspectj.runtime.internal.Conversions.intObject(PublishDataSourceAction.getSiteId_aroundBody100((PublishDataSourceAction) _state[0],(com.elverel.domain.user.IAuthenticatedUser) _state[1],(org.aspectj.lang.JoinPoint) _state[2]));}
}
