/*
 * AspectJ around closure that resumes deleteGroupThumbnailAssociationWithWorkbooks, reading the
 * service and every argument from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure123 extends
		AroundClosure {

	public WorkbookService$AjcClosure123(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is unboxed to int, and the four slots must follow the order service, user, int,
		// join point.
		WorkbookService
				.deleteGroupThumbnailAssociationWithWorkbooks_aroundBody122(
						(WorkbookService) state[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// run returns null because the body is void.
		return null;
	}
}
