/*
 * AspectJ around closure that resumes the getWorkbook overload that takes one int, replaying the
 * call values stored when the closure was built.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure113 extends AroundClosure {

	public WorkbookService$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both WorkbookService, and slot 3 is unboxed to int before the call, so
		// the five slots must keep this order.
		return WorkbookService
				.getWorkbook_aroundBody112((WorkbookService) state[0],
						(WorkbookService) state[1], (IAuthenticatedUser) state[2],
						org.aspectj.runtime.internal.Conversions
								.intValue(state[3]),
						(JoinPoint) state[4]);
	}
}
