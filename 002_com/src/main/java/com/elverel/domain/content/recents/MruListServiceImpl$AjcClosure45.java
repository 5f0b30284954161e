/*
 * Innermost closure for deleteByContent: run takes the service from its args and the content type,
 * unboxed id and join point from the stored state, then calls aroundBody44 to remove matching
 * entries.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure45 extends AroundClosure {
	public MruListServiceImpl$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteByContent_aroundBody44(
				(MruListServiceImpl) args[0], (ContentType) state[1],
				Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
