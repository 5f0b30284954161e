/*
 * AspectJ around closure that resumes getWorkbookThumbnail from the stored user, Integer and
 * String arguments.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure101 extends AroundClosure {

	public WorkbookService$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service comes from run's own args[0] rather than state[0], so whoever calls run must
		// put the target there.
		return WorkbookService.getWorkbookThumbnail_aroundBody100(
				(WorkbookService) args[0], (IAuthenticatedUser) state[1],
				(Integer) state[2], (String) state[3], (JoinPoint) state[4]);
	}
}
