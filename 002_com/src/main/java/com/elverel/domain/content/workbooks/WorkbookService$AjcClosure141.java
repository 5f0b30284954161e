/*
 * AspectJ around closure that resumes removeWorkbookVersionContent, reading the service, user, two
 * ints and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure141 extends AroundClosure {

	public WorkbookService$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 2 and 3 are unboxed separately, so swapping them would swap the two int
		// parameters.
		WorkbookService.removeWorkbookVersionContent_aroundBody140(
				(WorkbookService) state[0], (IAuthenticatedUser) state[1],
				org.aspectj.runtime.internal.Conversions.intValue(state[2]),
				org.aspectj.runtime.internal.Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
		// run returns null because the body is void.
		return null;
	}
}
