/*
 * Lets AspectJ around advice proceed into lockOnWorkbookWithoutBlocking_aroundBody128 with an
 * ILockService, two int values and a String held in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.lock.ILockService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure129 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots two and three hold the ints as boxed objects, which Conversions.intValue unboxes
		// before the call, and the body is void, so run returns null.
		PublishWorkbookAction.lockOnWorkbookWithoutBlocking_aroundBody128((PublishWorkbookAction)state[0], (ILockService)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
