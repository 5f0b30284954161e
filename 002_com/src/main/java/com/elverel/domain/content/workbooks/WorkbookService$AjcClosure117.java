/*
 * AspectJ around closure that resumes deleteUserThumbnailAssociationWithWorkbooks for a user and
 * an int argument.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure117 extends
		AroundClosure {

	public WorkbookService$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from run's args[0], while state supplies the user, the int in slot 2
		// and the join point.
		WorkbookService
				.deleteUserThumbnailAssociationWithWorkbooks_aroundBody116(
						(WorkbookService) args[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The body is void, so null is returned as the closure's result.
		return null;
	}
}
