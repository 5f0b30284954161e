/*
 * Proceeds to the void lockOnDatasourceWithoutBlocking_aroundBody106 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure107 extends AroundClosure {

	public PublishDataSourceAction$AjcClosure107(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] _args) {
		Object[] _state = state;
		// Slot 2 is unboxed with Conversions.intValue and slots 3 and 4 are strings; run returns
		// null because the body yields no value.
		PublishDataSourceAction.lockOnDatasourceWithoutBlocking_aroundBody106((PublishDataSourceAction) _state[0],(com.elverel.core.lock.ILockService) _state[1],org.aspectj.runtime.internal.Conversions.intValue(_state[2]),((String) _state[3]),((String) _state[4]),(org.aspectj.lang.JoinPoint) _state[5]);return null;}
}
