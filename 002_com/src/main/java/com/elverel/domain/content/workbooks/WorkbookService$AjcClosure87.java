/*
 * Resumes the addWorkbookTags body for around advice from captured state, returning null for the
 * void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure87 extends AroundClosure {
	public WorkbookService$AjcClosure87(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], and the raw Set from state[3] is
		// forwarded as is.
		WorkbookService.addWorkbookTags_aroundBody86((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
