/*
 * Outer closure for removeTagsFromRecentlyUsedList: run reads the service, user, tag id collection
 * and join point from the stored state and calls aroundBody14, which adds the transaction advice,
 * then returns null.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure15 extends AroundClosure {
	public MruListServiceImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.removeTagsFromRecentlyUsedList_aroundBody14(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				(Collection) state[2], (JoinPoint) state[3]);
		return null;
	}
}
