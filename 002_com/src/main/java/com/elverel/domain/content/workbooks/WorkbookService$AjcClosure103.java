/*
 * AspectJ around closure that resumes getWorkbookThumbnail, taking every argument from the stored
 * state, including the service.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure103 extends AroundClosure {

	public WorkbookService$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The Integer in slot 2 is passed still boxed, so a null value reaches the body as null.
		return WorkbookService.getWorkbookThumbnail_aroundBody102(
				(WorkbookService) state[0], (IAuthenticatedUser) state[1],
				(Integer) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
