/*
 * Innermost closure for deleteRecordsForSite: run takes the service from its args, unboxes the
 * stored site id and calls aroundBody48 to remove that site's entries and lists.
 */
package com.elverel.domain.content.recents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MruListServiceImpl$AjcClosure49 extends AroundClosure {
	public MruListServiceImpl$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		MruListServiceImpl.deleteRecordsForSite_aroundBody48(
				(MruListServiceImpl) args[0], Conversions.intValue(state[1]),
				(JoinPoint) state[2]);
		return null;
	}
}
