/*
 * AspectJ around closure that resumes removeResourceRevisionFileReference, replaying a
 * file-storing handler, a user, a published resource and an int argument stored at the call.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure137 extends
		AroundClosure {

	public WorkbookService$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 0 holds the service and slot 1 the WorkbookFileStoringHandler, slot 4 is unboxed to
		// int, and slot 5 must hold the join point.
		return WorkbookService
				.removeResourceRevisionFileReference_aroundBody136(
						(WorkbookService) state[0],
						(WorkbookFileStoringHandler) state[1],
						(IUser) state[2],
						(IPublishedResource) state[3],
						org.aspectj.runtime.internal.Conversions
								.intValue(state[4]), (JoinPoint) state[5]);
	}
}
