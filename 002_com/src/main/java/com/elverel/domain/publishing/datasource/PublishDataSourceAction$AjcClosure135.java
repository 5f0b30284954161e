/*
 * Proceeds to getLanguageCode_aroundBody134 for around advice; this body takes a publish context
 * from slot 1, not publish parameters.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure135 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure135(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getLanguageCode_aroundBody134((PublishDataSourceAction) _state[0],(PublishDataSourceContext) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
