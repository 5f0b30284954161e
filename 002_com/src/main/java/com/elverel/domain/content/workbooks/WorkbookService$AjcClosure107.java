/*
 * AspectJ around closure that resumes getViewThumbnail, reading the service and all four other
 * arguments from the stored state array.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure107 extends AroundClosure {

	public WorkbookService$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot order must match the body's signature: service, user, two Strings, then the join
		// point.
		return WorkbookService.getViewThumbnail_aroundBody106(
				(WorkbookService) state[0], (IAuthenticatedUser) state[1],
				(String) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
