/*
 * AspectJ around closure that resumes the getWorkbook body that takes a String, using the values
 * stored at construction.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure111 extends AroundClosure {

	public WorkbookService$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to WorkbookService, followed by the user, the String
		// argument and the join point.
		return WorkbookService
				.getWorkbook_aroundBody110((WorkbookService) state[0],
						(WorkbookService) state[1], (IAuthenticatedUser) state[2],
						(String) state[3], (JoinPoint) state[4]);
	}
}
