/*
 * Innermost closure for clearOutdatedUsageHistoryEntries: run takes the service from its args and
 * the join point from state, then calls aroundBody40.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure41 extends AroundClosure {
	public MruListServiceImpl$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.clearOutdatedUsageHistoryEntries_aroundBody40(
				(MruListServiceImpl) args[0], (JoinPoint) state[1]);
		return null;
	}
}
