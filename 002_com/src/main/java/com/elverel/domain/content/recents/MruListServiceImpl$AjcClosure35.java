/*
 * Outer closure for deleteRecordsForTag: run reads the service, calling user, boxed tag id and
 * join point from the stored state and calls aroundBody34, which adds the transaction advice, then
 * returns null.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure35 extends AroundClosure {
	public MruListServiceImpl$AjcClosure35(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteRecordsForTag_aroundBody34(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
