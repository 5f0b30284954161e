/*
 * Innermost closure for getRecentlyUsedTags: run takes the service from its args and the user and
 * join point from the stored state, returning aroundBody8's list of tag names.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure9 extends AroundClosure {
	public MruListServiceImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedTags_aroundBody8(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				(JoinPoint) state[2]);
	}
}
