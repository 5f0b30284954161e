/*
 * AspectJ around closure that resumes getWorkbookVersions, reading the service, user, int, paging
 * parameters and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure135 extends AroundClosure {

	public WorkbookService$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is unboxed to int before the call, and the body's result is returned unchanged.
		return WorkbookService
				.getWorkbookVersions_aroundBody134((WorkbookService) state[0],
						(IAuthenticatedUser) state[1],
						org.aspectj.runtime.internal.Conversions
								.intValue(state[2]), (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
