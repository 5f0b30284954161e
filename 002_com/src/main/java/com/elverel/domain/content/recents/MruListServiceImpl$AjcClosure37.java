/*
 * Innermost closure for setNameByTypeAndUseableId: run takes the service from its args and the
 * user, content type, unboxed id, new name and join point from the stored state, and calls
 * aroundBody36 to apply the rename.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure37 extends AroundClosure {
	public MruListServiceImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.setNameByTypeAndUseableId_aroundBody36(
				(MruListServiceImpl) args[0], (IAuthenticatedUser) state[1],
				(ContentType) state[2], Conversions.intValue(state[3]),
				(String) state[4], (JoinPoint) state[5]);
		return null;
	}
}
