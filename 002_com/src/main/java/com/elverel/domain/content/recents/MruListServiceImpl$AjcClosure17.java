/*
 * Innermost closure for getRecentlyUsedObjNames: run takes the service from its args, unboxes the
 * stored user id with Conversions.intValue, and returns the name list from aroundBody16 for the
 * stored content type.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure17 extends AroundClosure {
	public MruListServiceImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedObjNames_aroundBody16(
				(MruListServiceImpl) args[0], Conversions.intValue(state[1]),
				(ContentType) state[2], (JoinPoint) state[3]);
	}
}
