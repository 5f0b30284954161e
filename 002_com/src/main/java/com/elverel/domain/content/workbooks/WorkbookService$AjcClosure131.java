/*
 * AspectJ around closure that resumes eagerLoadWorkbookForThumbnailRefresh, taking the service,
 * user, String and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure131 extends
		AroundClosure {

	public WorkbookService$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body's result is returned as is, with no conversion.
		return WorkbookService
				.eagerLoadWorkbookForThumbnailRefresh_aroundBody130(
						(WorkbookService) state[0],
						(IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
	}
}
