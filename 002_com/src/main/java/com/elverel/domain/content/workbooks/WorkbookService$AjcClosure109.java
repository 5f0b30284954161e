/*
 * AspectJ around closure that resumes getViewThumbnailAsFile, taking the service, user, Integer,
 * String and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure109 extends AroundClosure {

	public WorkbookService$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body returns a reference type, so run hands back its result directly with no boxing
		// step.
		return WorkbookService.getViewThumbnailAsFile_aroundBody108(
				(WorkbookService) state[0], (IAuthenticatedUser) state[1],
				(Integer) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
