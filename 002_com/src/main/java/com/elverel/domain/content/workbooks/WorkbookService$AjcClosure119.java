/*
 * AspectJ around closure that resumes deleteUserThumbnailAssociationWithWorkbooks, taking the
 * service and all arguments from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure119 extends
		AroundClosure {

	public WorkbookService$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 2 is unboxed to int before the call, and slot 3 must hold the join point.
		WorkbookService
				.deleteUserThumbnailAssociationWithWorkbooks_aroundBody118(
						(WorkbookService) state[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// The body produces nothing, so run returns null.
		return null;
	}
}
