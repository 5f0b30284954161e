/*
 * Innermost closure for getRecentlyUsedResourcesOfTypes: run takes the service from its args and
 * the user, content type set and join point from the stored state, returning aroundBody24's
 * resource list.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MruListServiceImpl$AjcClosure25 extends AroundClosure {
	public MruListServiceImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedResourcesOfTypes_aroundBody24(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				(Set) state[2], (JoinPoint) state[3]);
	}
}
