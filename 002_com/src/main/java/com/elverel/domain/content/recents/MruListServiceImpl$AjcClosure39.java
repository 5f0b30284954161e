/*
 * Outer closure for setNameByTypeAndUseableId: run reads the service, user, content type, boxed
 * id, new name and join point from the stored state, in the order the public method packed them,
 * and calls aroundBody38.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure39 extends AroundClosure {
	public MruListServiceImpl$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.setNameByTypeAndUseableId_aroundBody38(
				(MruListServiceImpl) state[0], (IAuthenticatedUser) state[1],
				(ContentType) state[2], Conversions.intValue(state[3]),
				(String) state[4], (JoinPoint) state[5]);
		return null;
	}
}
