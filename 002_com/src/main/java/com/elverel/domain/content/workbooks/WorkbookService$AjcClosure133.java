/*
 * AspectJ around closure that resumes getWorkbookVersions for a user, an int argument and paging
 * parameters.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure133 extends AroundClosure {

	public WorkbookService$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service comes from run's args[0], state slot 2 is unboxed to int, and slot 3 is cast
		// to PagingParams.
		return WorkbookService
				.getWorkbookVersions_aroundBody132((WorkbookService) args[0],
						(IAuthenticatedUser) state[1],
						org.aspectj.runtime.internal.Conversions
								.intValue(state[2]), (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
