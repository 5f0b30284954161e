/*
 * Innermost closure for getRecentlyUsedObjIds: run takes the service from its args, unboxes the
 * stored user id and returns the id list that aroundBody20 reads for the stored content type.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure21 extends AroundClosure {
	public MruListServiceImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return MruListServiceImpl.getRecentlyUsedObjIds_aroundBody20(
				(MruListServiceImpl) args[0], Conversions.intValue(state[1]),
				(ContentType) state[2], (JoinPoint) state[3]);
	}
}
