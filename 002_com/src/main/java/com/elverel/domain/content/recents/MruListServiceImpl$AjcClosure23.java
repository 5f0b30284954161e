/*
 * Outer closure for getRecentlyUsedObjIds: run reads the service, boxed user id, content type and
 * join point from the stored state and returns the list from aroundBody22, which applies the
 * transaction advice.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure23 extends AroundClosure {
	public MruListServiceImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedObjIds_aroundBody22(
				(MruListServiceImpl) state[0], Conversions.intValue(state[1]),
				(ContentType) state[2], (JoinPoint) state[3]);
	}
}
