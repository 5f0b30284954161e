/*
 * AspectJ around closure that resumes eagerLoadWorkbookForThumbnailRefresh for a user and a String
 * argument.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure129 extends
		AroundClosure {

	public WorkbookService$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service is read from run's args[0], while the user, the String and the join point
		// come from state slots 1 to 3.
		return WorkbookService
				.eagerLoadWorkbookForThumbnailRefresh_aroundBody128(
						(WorkbookService) args[0],
						(IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
	}
}
