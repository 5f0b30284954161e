/*
 * AspectJ around closure that resumes getWorkbookByLuid with a user and a String argument replayed
 * from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure15 extends AroundClosure {

	public WorkbookService$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to WorkbookService, ahead of the user, the String and the
		// join point.
		return WorkbookService
				.getWorkbookByLuid_aroundBody14((WorkbookService) state[0],
						(WorkbookService) state[1], 
						(IAuthenticatedUser) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
