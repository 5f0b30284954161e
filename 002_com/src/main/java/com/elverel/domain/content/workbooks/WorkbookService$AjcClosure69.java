/*
 * Resumes the moveWorkbook body for around advice using the captured state array, returning null
 * for the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure69 extends AroundClosure {
	public WorkbookService$AjcClosure69(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], and state[3] is passed as a boxed
		// Integer, unlike the unboxed state[2].
		WorkbookService.moveWorkbook_aroundBody68((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Integer) state[3], (String) state[4], (JoinPoint) state[5]);
		return null;
	}
}
