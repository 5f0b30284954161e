/*
 * Innermost closure for deleteRecordsForTag: run takes the service from its args and the calling
 * user, unboxed tag id and join point from the stored state, then calls aroundBody32, which checks
 * admin rights.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure33 extends AroundClosure {
	public MruListServiceImpl$AjcClosure33(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteRecordsForTag_aroundBody32(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
