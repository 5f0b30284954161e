/*
 * Resumes the getWorkbooksForProject body for around advice from captured state, returning its
 * result as is.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure73 extends AroundClosure {
	public WorkbookService$AjcClosure73(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0] rather than args[0], and the List in
		// state[3] is passed untyped.
		return WorkbookService.getWorkbooksForProject_aroundBody72((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (List) state[3], (JoinPoint) state[4]);
	}
}
