/*
 * Outer closure for deleteRecordsForSite: run reads the service and boxed site id from the stored
 * state and calls aroundBody50, which wraps the deletion in the transaction advice.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure51 extends AroundClosure {
	public MruListServiceImpl$AjcClosure51(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteRecordsForSite_aroundBody50(
				(MruListServiceImpl) state[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
		return null;
	}
}
