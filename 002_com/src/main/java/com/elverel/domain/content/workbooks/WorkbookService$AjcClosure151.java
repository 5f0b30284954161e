/*
 * AspectJ around closure that resumes the getWorkbook overload that takes two ints, replaying six
 * stored values: two service references, the user, two ints and the join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure151 extends AroundClosure {

	public WorkbookService$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 3 and 4 are each unboxed to int in order, so their positions must match the body's
		// parameters.
		return WorkbookService
				.getWorkbook_aroundBody150((WorkbookService) state[0],
						(WorkbookService) state[1],
						(IAuthenticatedUser) state[2],
						org.aspectj.runtime.internal.Conversions
								.intValue(state[3]),
						org.aspectj.runtime.internal.Conversions
						.intValue(state[4]),
						(JoinPoint) state[5]);
	}
}
