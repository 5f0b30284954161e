/*
 * Proceeds to getCode_aroundBody150 for around advice, passing the action, a LanguageCode and the
 * join point from state slots 0 to 2, and returns the result unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure151 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure151(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getCode_aroundBody150((PublishDataSourceAction) _state[0],(com.elverel.core.localization.LanguageCode) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
