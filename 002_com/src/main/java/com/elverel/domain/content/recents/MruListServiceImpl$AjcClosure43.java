/*
 * Outer closure for clearOutdatedUsageHistoryEntries: run reads the service and join point from
 * the stored state and calls aroundBody42, which adds the transaction advice.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure43 extends AroundClosure {
	public MruListServiceImpl$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.clearOutdatedUsageHistoryEntries_aroundBody42(
				(MruListServiceImpl) state[0], (JoinPoint) state[1]);
		return null;
	}
}
