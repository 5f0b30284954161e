/*
 * Outer closure for deleteByContent: run reads the service, content type, boxed id and join point
 * from the stored state and calls aroundBody46, which adds the transaction advice, then returns
 * null.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure47 extends AroundClosure {
	public MruListServiceImpl$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteByContent_aroundBody46(
				(MruListServiceImpl) state[0], (ContentType) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
