/*
 * Outer closure for deleteByUser: run reads the service and boxed user id from the stored state
 * and calls aroundBody30, which wraps the delete in the transaction advice.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure31 extends AroundClosure {
	public MruListServiceImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteByUser_aroundBody30(
				(MruListServiceImpl) state[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
		return null;
	}
}
