/*
 * Outer closure for getRecentlyUsedResourcesOfTypes: run reads the service, user, content type set
 * and join point from the stored state and returns the list produced by aroundBody26.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure27 extends AroundClosure {
	public MruListServiceImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedResourcesOfTypes_aroundBody26(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				(Set) state[2], (JoinPoint) state[3]);
	}
}
