/*
 * Outer closure for getRecentlyUsedTags: run calls getRecentlyUsedTags_aroundBody10 with the
 * service, user and join point all read from the stored state, and returns its list.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure11 extends AroundClosure {
	public MruListServiceImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedTags_aroundBody10(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				(JoinPoint) state[2]);
	}
}
