/*
 * Innermost closure for removeTagsFromRecentlyUsedList, run inside the transaction advice: it
 * passes the service from the args given to run, plus the stored user, tag id collection and join
 * point, to aroundBody12.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure13 extends AroundClosure {
	public MruListServiceImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.removeTagsFromRecentlyUsedList_aroundBody12(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				(Collection) state[2], (JoinPoint) state[3]);
		return null;
	}
}
