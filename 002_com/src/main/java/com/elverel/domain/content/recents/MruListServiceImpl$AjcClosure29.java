/*
 * Innermost closure for deleteByUser: run takes the service from its args, unboxes the stored user
 * id and calls aroundBody28 to delete that user's lists, returning null.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure29 extends AroundClosure {
	public MruListServiceImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteByUser_aroundBody28(
				(MruListServiceImpl) args[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
		return null;
	}
}
