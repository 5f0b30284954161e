/*
 * Resumes the removeWorkbookTags body for around advice using the captured state, returning null
 * for the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure91 extends AroundClosure {
	public WorkbookService$AjcClosure91(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], state[2] is unboxed to int, and the Set
		// in state[3] is passed untyped.
		WorkbookService.removeWorkbookTags_aroundBody90((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
