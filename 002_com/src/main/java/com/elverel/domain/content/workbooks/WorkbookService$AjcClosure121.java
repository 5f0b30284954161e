/*
 * AspectJ around closure that resumes deleteGroupThumbnailAssociationWithWorkbooks for a user and
 * an int argument.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure121 extends
		AroundClosure {

	public WorkbookService$AjcClosure121(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from run's args[0], and state slots 1 to 3 give the user, the int and
		// the join point.
		WorkbookService
				.deleteGroupThumbnailAssociationWithWorkbooks_aroundBody120(
						(WorkbookService) args[0],
						(IAuthenticatedUser) state[1],
						Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// A void body leaves nothing to return, so null is passed back.
		return null;
	}
}
