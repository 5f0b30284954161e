/*
 * Outer closure for recordTagUsage: run reads the service, user, boxed tag id, tag text and join
 * point from the stored state and calls aroundBody6, which adds the transaction advice, then
 * returns null.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure7 extends AroundClosure {
	public MruListServiceImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.recordTagUsage_aroundBody6(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
