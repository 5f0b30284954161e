/*
 * Lets around advice proceed to getLanguageCode_aroundBody0 by keeping its arguments in the
 * inherited state array and passing them back unpacked by position.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure1 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		return PublishDataSourceAction.getLanguageCode_aroundBody0((PublishDataSourceAction) _state[0],(PublishDatasourceParams) _state[1],(org.aspectj.lang.JoinPoint) _state[2]);}
}
