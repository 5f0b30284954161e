/*
 * AspectJ around closure that resumes getViewThumbnail with a user and two String arguments stored
 * at the join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure105 extends AroundClosure {

	public WorkbookService$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target service is read from run's args[0], and only slots 1 to 4 of state are used.
		return WorkbookService.getViewThumbnail_aroundBody104(
				(WorkbookService) args[0], (IAuthenticatedUser) state[1],
				(String) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
