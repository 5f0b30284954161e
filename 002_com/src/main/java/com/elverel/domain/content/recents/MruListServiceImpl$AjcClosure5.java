/*
 * Innermost closure for recordTagUsage: run takes the service from its args and the user, unboxed
 * tag id, tag text and join point from the stored state, then calls aroundBody4, which validates
 * and records.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure5 extends AroundClosure {
	public MruListServiceImpl$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.recordTagUsage_aroundBody4(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
