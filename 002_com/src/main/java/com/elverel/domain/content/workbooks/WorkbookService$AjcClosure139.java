/*
 * AspectJ around closure that resumes removeWorkbookVersionContent for a user and two int
 * arguments.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure139 extends AroundClosure {

	public WorkbookService$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is run's args[0], and slots 2 and 3 are each unboxed to int, so their order
		// must match the body's parameters.
		WorkbookService.removeWorkbookVersionContent_aroundBody138(
				(WorkbookService) args[0], (IAuthenticatedUser) state[1],
				org.aspectj.runtime.internal.Conversions.intValue(state[2]),
				org.aspectj.runtime.internal.Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
		// The body is void, so null is returned.
		return null;
	}
}
